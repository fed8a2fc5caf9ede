/*
 * Registers OrdersAdminViewModel under its class key twice. One entry goes into the ViewModel map
 * with the instance itself, and the other goes into the boolean map with the constant true.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OrdersAdminViewModel_HiltModules {
  private OrdersAdminViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body. Dagger fills this map entry from the binding for OrdersAdminViewModel and
     * exposes it only as its ViewModel supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OrdersAdminViewModel.class)
    public abstract ViewModel binds(OrdersAdminViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OrdersAdminViewModel.class)
    public static boolean provide() {
      // The value is always true, so the class key is what this entry actually records.
      return true;
    }
  }
}
