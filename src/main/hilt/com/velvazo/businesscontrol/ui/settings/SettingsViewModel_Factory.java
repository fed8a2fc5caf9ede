/*
 * Builds SettingsViewModel objects for dependency injection. Each get() call draws an AppPrefs and
 * a BusinessRepository from the stored providers and hands them to the constructor. Unlike the
 * sibling factories, prefs come before the repository, so the factory mirrors SettingsViewModel's
 * parameter order.
 */
package com.velvazo.businesscontrol.ui.settings;

import com.velvazo.businesscontrol.data.prefs.AppPrefs;
import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<BusinessRepository> repoProvider;

  public SettingsViewModel_Factory(Provider<AppPrefs> appPrefsProvider,
      Provider<BusinessRepository> repoProvider) {
    this.appPrefsProvider = appPrefsProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Swapping these two arguments would not compile, because their types differ; the order here
    // must track the constructor.
    return newInstance(appPrefsProvider.get(), repoProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<AppPrefs> appPrefsProvider,
      Provider<BusinessRepository> repoProvider) {
    return new SettingsViewModel_Factory(appPrefsProvider, repoProvider);
  }

  public static SettingsViewModel newInstance(AppPrefs appPrefs, BusinessRepository repo) {
    return new SettingsViewModel(appPrefs, repo);
  }
}
