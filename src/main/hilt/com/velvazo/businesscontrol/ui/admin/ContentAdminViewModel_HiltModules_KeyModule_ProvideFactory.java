/*
 * Provides the constant marker value for ContentAdminViewModel through a stateless singleton
 * factory.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class ContentAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Converts the primitive result to Boolean for the Factory contract.
    return provide();
  }

  public static ContentAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The instance is created once, on first access to the holder, and then reused.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContentAdminViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ContentAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContentAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
