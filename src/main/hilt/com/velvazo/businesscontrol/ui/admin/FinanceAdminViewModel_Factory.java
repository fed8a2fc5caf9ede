/*
 * Creates FinanceAdminViewModel objects around the BusinessRepository the provider returns.
 * FinanceAdminViewModel_HiltModules.BindsModule takes its ViewModel map entry from this binding.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinanceAdminViewModel_Factory implements Factory<FinanceAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public FinanceAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public FinanceAdminViewModel get() {
    // Each call builds a new view model; whether two of them share a repository depends on the
    // provider's scope.
    return newInstance(repoProvider.get());
  }

  public static FinanceAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new FinanceAdminViewModel_Factory(repoProvider);
  }

  public static FinanceAdminViewModel newInstance(BusinessRepository repo) {
    return new FinanceAdminViewModel(repo);
  }
}
