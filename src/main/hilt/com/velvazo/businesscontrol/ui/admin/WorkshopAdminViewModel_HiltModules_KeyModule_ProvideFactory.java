/*
 * Exposes KeyModule's constant true through Dagger's Factory interface. get boxes whatever the
 * static provide returns, provide forwards to KeyModule.provide, and create returns the one holder
 * instance.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class WorkshopAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WorkshopAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WorkshopAdminViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is built once, on the first call to create.
   */
  private static final class InstanceHolder {
    private static final WorkshopAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WorkshopAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
