/*
 * Supplies AppPrefs to Dagger by taking SharedPreferences from its provider and wrapping it in a
 * new AppPrefs on each get().
 */
package com.velvazo.businesscontrol.data.prefs;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPrefs_Factory implements Factory<AppPrefs> {
  private final Provider<SharedPreferences> prefsProvider;

  public AppPrefs_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AppPrefs get() {
    // The provider is read here rather than in the constructor, so SharedPreferences is only
    // fetched when an AppPrefs is actually requested.
    return newInstance(prefsProvider.get());
  }

  public static AppPrefs_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new AppPrefs_Factory(prefsProvider);
  }

  public static AppPrefs newInstance(SharedPreferences prefs) {
    return new AppPrefs(prefs);
  }
}
