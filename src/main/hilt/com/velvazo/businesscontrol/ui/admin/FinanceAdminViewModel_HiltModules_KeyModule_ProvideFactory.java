/*
 * Turns KeyModule.provide into a shared factory so Dagger can fetch the constant marker for
 * FinanceAdminViewModel.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class FinanceAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The boolean is autoboxed to satisfy Factory<Boolean>.
    return provide();
  }

  public static FinanceAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class ensures one instance is created lazily and thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FinanceAdminViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FinanceAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FinanceAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
