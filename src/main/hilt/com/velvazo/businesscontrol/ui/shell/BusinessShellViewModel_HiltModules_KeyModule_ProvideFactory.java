/*
 * Wraps BusinessShellViewModel_HiltModules.KeyModule's true flag in a Dagger Factory of Boolean.
 * get boxes the value returned by the static provide, and create hands out a single shared
 * factory.
 */
package com.velvazo.businesscontrol.ui.shell;

import dagger.internal.Factory;

public final class BusinessShellViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BusinessShellViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BusinessShellViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when the holder class is first used, so the language guarantees that it is
   * created once, lazily and thread-safely.
   */
  private static final class InstanceHolder {
    private static final BusinessShellViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BusinessShellViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
