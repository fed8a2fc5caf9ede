/*
 * Wraps KeyModule.provide in one shared, stateless factory, so Dagger can supply the constant map
 * value for BookingsAdminViewModel.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class BookingsAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is boxed here to match Factory<Boolean>.
    return provide();
  }

  public static BookingsAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single instance from the lazily initialized holder class.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BookingsAdminViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BookingsAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingsAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
