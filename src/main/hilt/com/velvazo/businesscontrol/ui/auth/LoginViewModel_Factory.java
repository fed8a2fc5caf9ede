/*
 * Builds LoginViewModel objects for dependency injection. Each get() call takes a
 * BusinessRepository and an AppPrefs from the stored providers and passes them, in that order, to
 * the view model's constructor. create wraps the two providers in a factory, and newInstance
 * builds a view model directly from ready-made arguments.
 */
package com.velvazo.businesscontrol.ui.auth;

import com.velvazo.businesscontrol.data.prefs.AppPrefs;
import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  public LoginViewModel_Factory(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider) {
    this.repoProvider = repoProvider;
    this.appPrefsProvider = appPrefsProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call asks both providers again and builds a new view model; whether the repository or
    // prefs are shared depends on how those providers are scoped.
    return newInstance(repoProvider.get(), appPrefsProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider) {
    return new LoginViewModel_Factory(repoProvider, appPrefsProvider);
  }

  public static LoginViewModel newInstance(BusinessRepository repo, AppPrefs appPrefs) {
    return new LoginViewModel(repo, appPrefs);
  }
}
