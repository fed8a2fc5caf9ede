/*
 * Fills MainActivity's appPrefs field after the activity exists, because Android creates
 * activities itself and they cannot get dependencies through their constructor.
 */
package com.velvazo.businesscontrol.ui;

import com.velvazo.businesscontrol.data.prefs.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppPrefs> appPrefsProvider;

  public MainActivity_MembersInjector(Provider<AppPrefs> appPrefsProvider) {
    this.appPrefsProvider = appPrefsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<AppPrefs> appPrefsProvider) {
    return new MainActivity_MembersInjector(appPrefsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is queried on every injectMembers call, so each activity instance gets whatever
    // AppPrefs the provider returns at that moment.
    injectAppPrefs(instance, appPrefsProvider.get());
  }

  public static void injectAppPrefs(MainActivity instance, AppPrefs appPrefs) {
    // This writes the field directly, so appPrefs must be visible to this package.
    instance.appPrefs = appPrefs;
  }
}
