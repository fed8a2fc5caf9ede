/*
 * Exposes AppModule.provideOkHttpClient to Dagger through one shared, stateless factory that
 * rejects a null result.
 */
package com.velvazo.businesscontrol.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    // Each get() calls the module method again, so whether callers share one OkHttpClient depends
    // on AppModule, not on this factory.
    return provideOkHttpClient();
  }

  public static AppModule_ProvideOkHttpClientFactory create() {
    // The holder class is only initialized on first access, so the single factory instance is
    // created lazily and thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideOkHttpClient() {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideOkHttpClientFactory INSTANCE = new AppModule_ProvideOkHttpClientFactory();
  }
}
