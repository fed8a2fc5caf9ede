/*
 * Registers BookingsAdminViewModel in two class-keyed Dagger maps. KeyModule records the class
 * with a constant true, and BindsModule maps the same class to the view model under the ViewModel
 * type.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BookingsAdminViewModel_HiltModules {
  private BookingsAdminViewModel_HiltModules() {
  }

  /**
   * Adds the class-key entry; LazyClassKey keys it by the class name, so the class need not be
   * loaded to build the map.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookingsAdminViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the key's presence in the map matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel, so the map can hold it without Dagger exposing
     * the subtype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BookingsAdminViewModel.class)
    public abstract ViewModel binds(BookingsAdminViewModel vm);
  }
}
