/*
 * Registers BusinessShellViewModel with Hilt. BindsModule adds the injected instance to the
 * ViewModel map under its class key. KeyModule adds true under the same key, listing the class as
 * one Hilt may create.
 */
package com.velvazo.businesscontrol.ui.shell;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BusinessShellViewModel_HiltModules {
  private BusinessShellViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BusinessShellViewModel.class)
    public abstract ViewModel binds(BusinessShellViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BusinessShellViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
