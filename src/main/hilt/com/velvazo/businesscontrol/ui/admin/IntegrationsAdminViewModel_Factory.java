/*
 * Builds IntegrationsAdminViewModel instances from the BusinessRepository the provider hands over.
 * This is the binding that IntegrationsAdminViewModel_HiltModules.BindsModule needs for its
 * ViewModel map entry.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntegrationsAdminViewModel_Factory implements Factory<IntegrationsAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public IntegrationsAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public IntegrationsAdminViewModel get() {
    // The provider is consulted again on every call and a new view model is returned each time, so
    // callers that need one shared instance must rely on the ViewModel store.
    return newInstance(repoProvider.get());
  }

  public static IntegrationsAdminViewModel_Factory create(
      Provider<BusinessRepository> repoProvider) {
    return new IntegrationsAdminViewModel_Factory(repoProvider);
  }

  public static IntegrationsAdminViewModel newInstance(BusinessRepository repo) {
    return new IntegrationsAdminViewModel(repo);
  }
}
