/*
 * Builds BusinessDashboardViewModel objects for dependency injection. On each get() call it reads
 * a BusinessRepository and an AppPrefs from its providers and passes them to the constructor in
 * that order. create keeps the providers for later calls, and newInstance constructs the view
 * model directly from values the caller supplies.
 */
package com.velvazo.businesscontrol.ui.dashboard;

import com.velvazo.businesscontrol.data.prefs.AppPrefs;
import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusinessDashboardViewModel_Factory implements Factory<BusinessDashboardViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  public BusinessDashboardViewModel_Factory(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider) {
    this.repoProvider = repoProvider;
    this.appPrefsProvider = appPrefsProvider;
  }

  @Override
  public BusinessDashboardViewModel get() {
    // Both providers are queried on every request, so each call yields a separate view model
    // object.
    return newInstance(repoProvider.get(), appPrefsProvider.get());
  }

  public static BusinessDashboardViewModel_Factory create(
      Provider<BusinessRepository> repoProvider, Provider<AppPrefs> appPrefsProvider) {
    return new BusinessDashboardViewModel_Factory(repoProvider, appPrefsProvider);
  }

  public static BusinessDashboardViewModel newInstance(BusinessRepository repo, AppPrefs appPrefs) {
    return new BusinessDashboardViewModel(repo, appPrefs);
  }
}
