/*
 * Wraps KeyModule's constant true as a Dagger Factory. Both get and the static provide delegate to
 * KeyModule.provide, and create hands back one shared instance.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class OperationsAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OperationsAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OperationsAdminViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds INSTANCE only on the first call to create, and builds it once per
   * class loader.
   */
  private static final class InstanceHolder {
    private static final OperationsAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OperationsAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
