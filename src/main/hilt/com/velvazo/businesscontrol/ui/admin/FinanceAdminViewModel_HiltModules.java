/*
 * Registers FinanceAdminViewModel by class in two Dagger maps: KeyModule stores true as a presence
 * marker, and BindsModule stores the view model as a ViewModel.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FinanceAdminViewModel_HiltModules {
  private FinanceAdminViewModel_HiltModules() {
  }

  /**
   * LazyClassKey keys the entry by class name, so the finance view model class need not be loaded
   * to build the map.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FinanceAdminViewModel.class)
    public static boolean provide() {
      // Returns a fixed true; the map value carries no information beyond the key.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Makes the finance view model reachable in the map as a plain ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FinanceAdminViewModel.class)
    public abstract ViewModel binds(FinanceAdminViewModel vm);
  }
}
