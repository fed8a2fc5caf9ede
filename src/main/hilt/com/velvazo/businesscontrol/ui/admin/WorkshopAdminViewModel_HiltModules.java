/*
 * Registers WorkshopAdminViewModel in two map multibindings keyed by its class. The ViewModel map
 * receives the instance through BindsModule, and the boolean map receives true through KeyModule.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WorkshopAdminViewModel_HiltModules {
  private WorkshopAdminViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body. Dagger routes WorkshopAdminViewModel's binding into the map, typed as
     * ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WorkshopAdminViewModel.class)
    public abstract ViewModel binds(WorkshopAdminViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WorkshopAdminViewModel.class)
    public static boolean provide() {
      // Always true, so the entry's key alone marks WorkshopAdminViewModel as registered.
      return true;
    }
  }
}
