/*
 * Wraps KeyModule's constant true as a Dagger Factory<Boolean>. get autoboxes the value from the
 * static provide, which forwards to KeyModule.provide, and create returns one shared instance.
 */
package com.velvazo.businesscontrol.ui.approvals;

import dagger.internal.Factory;

public final class BusinessAdminControlViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BusinessAdminControlViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BusinessAdminControlViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: class initialization creates INSTANCE on the first call to create and never
   * replaces it.
   */
  private static final class InstanceHolder {
    private static final BusinessAdminControlViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BusinessAdminControlViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
