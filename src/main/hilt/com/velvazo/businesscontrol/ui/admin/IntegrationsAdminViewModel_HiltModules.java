/*
 * Contributes IntegrationsAdminViewModel to two Dagger maps keyed by class: a constant true under
 * KeyModule, and the view model itself under the ViewModel type in BindsModule.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class IntegrationsAdminViewModel_HiltModules {
  private IntegrationsAdminViewModel_HiltModules() {
  }

  /**
   * The key is recorded as a class name through LazyClassKey, so the integrations class is not
   * loaded just to build the map.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(IntegrationsAdminViewModel.class)
    public static boolean provide() {
      // Only the key's presence matters; the value is always true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the integrations view model into the map through its ViewModel supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(IntegrationsAdminViewModel.class)
    public abstract ViewModel binds(IntegrationsAdminViewModel vm);
  }
}
