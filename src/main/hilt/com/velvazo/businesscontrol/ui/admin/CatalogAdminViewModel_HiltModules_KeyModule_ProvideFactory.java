/*
 * Lets Dagger obtain the constant true entry for CatalogAdminViewModel through one shared factory
 * object with no state.
 */
package com.velvazo.businesscontrol.ui.admin;

import dagger.internal.Factory;

public final class CatalogAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the boolean result so it fits the Boolean type parameter.
    return provide();
  }

  public static CatalogAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder idiom defers creating the instance until the first call and makes that creation
    // thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CatalogAdminViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CatalogAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CatalogAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
