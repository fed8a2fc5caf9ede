/*
 * Serves KeyModule's constant true through Dagger's Factory interface. get autoboxes the value
 * from the static provide, which forwards to KeyModule.provide, and create always returns the
 * single InstanceHolder instance.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class WebsiteStudioViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WebsiteStudioViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WebsiteStudioViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is initialized on first use of this nested class, once per class loader.
   */
  private static final class InstanceHolder {
    private static final WebsiteStudioViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WebsiteStudioViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
