/*
 * Registers OperationsAdminViewModel under its own class key in two map multibindings. BindsModule
 * puts the ViewModel instance into a map of ViewModels, and KeyModule puts the constant true into
 * a map of booleans under the same class key.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OperationsAdminViewModel_HiltModules {
  /**
   * Private and empty, so this outer class is never instantiated and only serves to group the two
   * modules.
   */
  private OperationsAdminViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OperationsAdminViewModel.class)
    public abstract ViewModel binds(OperationsAdminViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OperationsAdminViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
