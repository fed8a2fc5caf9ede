/*
 * Builds OrdersAdminViewModel from a BusinessRepository provider. Every get call pulls a
 * repository from that provider and passes it to newInstance, so each call constructs a separate
 * ViewModel.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrdersAdminViewModel_Factory implements Factory<OrdersAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public OrdersAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public OrdersAdminViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Only stores the provider and does not call it, so no repository is requested before get runs.
   */
  public static OrdersAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new OrdersAdminViewModel_Factory(repoProvider);
  }

  public static OrdersAdminViewModel newInstance(BusinessRepository repo) {
    return new OrdersAdminViewModel(repo);
  }
}
