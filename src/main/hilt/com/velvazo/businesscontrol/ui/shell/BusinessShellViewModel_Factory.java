/*
 * Builds BusinessShellViewModel objects for dependency injection. It needs three dependencies: a
 * BusinessRepository, an AppPrefs and an Android Context. Each get() call fetches all three from
 * their providers and passes them to the constructor in that order. create stores the providers,
 * and newInstance skips them and constructs from given values.
 */
package com.velvazo.businesscontrol.ui.shell;

import android.content.Context;

import com.velvazo.businesscontrol.data.prefs.AppPrefs;
import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusinessShellViewModel_Factory implements Factory<BusinessShellViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  /**
   * The Context comes from the injection graph like the other two dependencies; which Context is
   * supplied depends on how the provider is bound.
   */
  private final Provider<Context> contextProvider;

  public BusinessShellViewModel_Factory(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider, Provider<Context> contextProvider) {
    this.repoProvider = repoProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BusinessShellViewModel get() {
    // Each call makes three provider lookups and returns a new view model, so the order of
    // arguments must match BusinessShellViewModel's constructor.
    return newInstance(repoProvider.get(), appPrefsProvider.get(), contextProvider.get());
  }

  public static BusinessShellViewModel_Factory create(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider, Provider<Context> contextProvider) {
    return new BusinessShellViewModel_Factory(repoProvider, appPrefsProvider, contextProvider);
  }

  public static BusinessShellViewModel newInstance(BusinessRepository repo, AppPrefs appPrefs,
      Context context) {
    return new BusinessShellViewModel(repo, appPrefs, context);
  }
}
