/*
 * Registers AiChatViewModel in Hilt's ViewModel map under its class key through BindsModule.
 * KeyModule stores a true flag under the same key, so both maps need a matching entry for the
 * class.
 */
package com.velvazo.businesscontrol.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AiChatViewModel_HiltModules {
  private AiChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AiChatViewModel.class)
    public abstract ViewModel binds(AiChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AiChatViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
