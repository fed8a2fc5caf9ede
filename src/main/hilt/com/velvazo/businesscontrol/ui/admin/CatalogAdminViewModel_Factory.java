/*
 * Produces CatalogAdminViewModel objects by passing the provider's BusinessRepository to the
 * constructor. CatalogAdminViewModel_HiltModules.BindsModule depends on this binding for its
 * ViewModel map entry.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatalogAdminViewModel_Factory implements Factory<CatalogAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public CatalogAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CatalogAdminViewModel get() {
    // The repository is looked up again on every call, and a new view model is always created; no
    // instance is cached here.
    return newInstance(repoProvider.get());
  }

  public static CatalogAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new CatalogAdminViewModel_Factory(repoProvider);
  }

  public static CatalogAdminViewModel newInstance(BusinessRepository repo) {
    return new CatalogAdminViewModel(repo);
  }
}
