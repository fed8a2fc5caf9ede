/*
 * Supplies BookingsAdminViewModel instances, each built around the BusinessRepository the provider
 * returns. This binding is the one that BookingsAdminViewModel_HiltModules.BindsModule maps to the
 * ViewModel type.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingsAdminViewModel_Factory implements Factory<BookingsAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public BookingsAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public BookingsAdminViewModel get() {
    // Each call constructs a new view model; keeping one alive across configuration changes is the
    // ViewModel store's job, not this factory's.
    return newInstance(repoProvider.get());
  }

  public static BookingsAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new BookingsAdminViewModel_Factory(repoProvider);
  }

  public static BookingsAdminViewModel newInstance(BusinessRepository repo) {
    return new BookingsAdminViewModel(repo);
  }
}
