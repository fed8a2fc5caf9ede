/*
 * Registers BusinessAdminControlViewModel under its class key in two map multibindings.
 * BindsModule contributes the ViewModel instance, and KeyModule contributes the constant true
 * under the same key.
 */
package com.velvazo.businesscontrol.ui.approvals;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BusinessAdminControlViewModel_HiltModules {
  private BusinessAdminControlViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body. Dagger takes BusinessAdminControlViewModel's own binding and places it in the
     * map as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BusinessAdminControlViewModel.class)
    public abstract ViewModel binds(BusinessAdminControlViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BusinessAdminControlViewModel.class)
    public static boolean provide() {
      // Constant true, so the map key alone carries the information.
      return true;
    }
  }
}
