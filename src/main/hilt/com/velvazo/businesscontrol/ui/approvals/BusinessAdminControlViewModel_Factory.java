/*
 * Creates BusinessAdminControlViewModel from a provider of BusinessRepository. Every get call asks
 * the provider for a repository and forwards it to newInstance, which invokes the constructor
 * directly, so each call returns a new ViewModel.
 */
package com.velvazo.businesscontrol.ui.approvals;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusinessAdminControlViewModel_Factory implements Factory<BusinessAdminControlViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public BusinessAdminControlViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public BusinessAdminControlViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Stores the given provider without resolving it. Resolution is deferred to each later get.
   */
  public static BusinessAdminControlViewModel_Factory create(
      Provider<BusinessRepository> repoProvider) {
    return new BusinessAdminControlViewModel_Factory(repoProvider);
  }

  /**
   * Bypasses the provider and builds the ViewModel directly from an already obtained repository.
   */
  public static BusinessAdminControlViewModel newInstance(BusinessRepository repo) {
    return new BusinessAdminControlViewModel(repo);
  }
}
