/*
 * Adds CatalogAdminViewModel to two Dagger maps keyed by class. The KeyModule entry marks the
 * class with true, and the BindsModule entry exposes the same instance as a plain ViewModel.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CatalogAdminViewModel_HiltModules {
  private CatalogAdminViewModel_HiltModules() {
  }

  /**
   * LazyClassKey stores the key as the class name, so this entry does not force
   * CatalogAdminViewModel to load early.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CatalogAdminViewModel.class)
    public static boolean provide() {
      // Always true; the entry exists only to mark the key.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Lets the map store the catalog view model under the ViewModel supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CatalogAdminViewModel.class)
    public abstract ViewModel binds(CatalogAdminViewModel vm);
  }
}
