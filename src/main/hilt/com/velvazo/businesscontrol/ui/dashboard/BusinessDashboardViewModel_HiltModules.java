/*
 * Hooks BusinessDashboardViewModel into Hilt. BindsModule maps the class key to the injected
 * instance as a ViewModel. KeyModule maps the same class key to true, which marks the view model
 * as one Hilt may create.
 */
package com.velvazo.businesscontrol.ui.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BusinessDashboardViewModel_HiltModules {
  private BusinessDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BusinessDashboardViewModel.class)
    public abstract ViewModel binds(BusinessDashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BusinessDashboardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
