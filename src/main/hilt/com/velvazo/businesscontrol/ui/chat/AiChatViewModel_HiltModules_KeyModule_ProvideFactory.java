/*
 * Exposes the true flag from AiChatViewModel_HiltModules.KeyModule as a Dagger Factory of Boolean.
 * get boxes the result of the static provide, and create returns one shared factory.
 */
package com.velvazo.businesscontrol.ui.chat;

import dagger.internal.Factory;

public final class AiChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AiChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AiChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised only the first time create reads INSTANCE, so the language's
   * class-loading rules make that single instance lazy and thread-safe.
   */
  private static final class InstanceHolder {
    private static final AiChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AiChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
