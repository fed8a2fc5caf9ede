/*
 * Adapts KeyModule's constant true to Dagger's Factory interface. get boxes the result of the
 * static provide, which calls KeyModule.provide, and create returns the instance held in
 * InstanceHolder.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class OrdersAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OrdersAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OrdersAdminViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created lazily when create first loads this nested class.
   */
  private static final class InstanceHolder {
    private static final OrdersAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OrdersAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
