/*
 * Places ContentAdminViewModel into two class-keyed maps. One entry holds a constant true to mark
 * that the class is present, the other binds the view model under the ViewModel type.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContentAdminViewModel_HiltModules {
  private ContentAdminViewModel_HiltModules() {
  }

  /**
   * Keys by class name through LazyClassKey, so building the map does not load the view model
   * class.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ContentAdminViewModel.class)
    public static boolean provide() {
      // The constant value is never meaningful; only whether the key exists counts.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the content view model through its ViewModel supertype in the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ContentAdminViewModel.class)
    public abstract ViewModel binds(ContentAdminViewModel vm);
  }
}
