/*
 * Gives Dagger the constant marker for IntegrationsAdminViewModel through one stateless factory
 * shared by all callers.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class IntegrationsAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true becomes a Boolean here to match the factory's type parameter.
    return provide();
  }

  public static IntegrationsAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Uses the holder class so the single instance exists only after the first call and is created
    // thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return IntegrationsAdminViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final IntegrationsAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new IntegrationsAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
