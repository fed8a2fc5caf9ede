/*
 * Constructs WorkshopAdminViewModel from a BusinessRepository provider. Each get asks the provider
 * for a repository and passes it straight to newInstance, so repeated calls produce distinct
 * ViewModel objects.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkshopAdminViewModel_Factory implements Factory<WorkshopAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public WorkshopAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public WorkshopAdminViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Only captures the provider; nothing is resolved until get is called on the returned factory.
   */
  public static WorkshopAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new WorkshopAdminViewModel_Factory(repoProvider);
  }

  public static WorkshopAdminViewModel newInstance(BusinessRepository repo) {
    return new WorkshopAdminViewModel(repo);
  }
}
