/*
 * Supplies OperationsAdminViewModel objects, each built around the BusinessRepository from the
 * provider, in the same way as the other admin view model factories in this package.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OperationsAdminViewModel_Factory implements Factory<OperationsAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public OperationsAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public OperationsAdminViewModel get() {
    // The provider is asked again on every call, and newInstance always calls the constructor, so
    // each get() returns a separate view model even when the repository behind it is shared.
    return newInstance(repoProvider.get());
  }

  public static OperationsAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new OperationsAdminViewModel_Factory(repoProvider);
  }

  public static OperationsAdminViewModel newInstance(BusinessRepository repo) {
    return new OperationsAdminViewModel(repo);
  }
}
