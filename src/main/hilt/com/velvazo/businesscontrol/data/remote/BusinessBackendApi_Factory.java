/*
 * Creates BusinessBackendApi objects from an OkHttpClient and a kotlinx Json instance drawn from
 * providers. It follows the same pattern and takes the same two dependencies as McpClient_Factory.
 */
package com.velvazo.businesscontrol.data.remote;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class BusinessBackendApi_Factory implements Factory<BusinessBackendApi> {
  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<Json> jsonProvider;

  public BusinessBackendApi_Factory(Provider<OkHttpClient> okHttpProvider,
      Provider<Json> jsonProvider) {
    this.okHttpProvider = okHttpProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public BusinessBackendApi get() {
    // Arguments are resolved in constructor order, the OkHttpClient first and then Json, and each
    // call builds a new API object.
    return newInstance(okHttpProvider.get(), jsonProvider.get());
  }

  /**
   * create only stores the two providers; nothing is resolved until get() runs.
   */
  public static BusinessBackendApi_Factory create(Provider<OkHttpClient> okHttpProvider,
      Provider<Json> jsonProvider) {
    return new BusinessBackendApi_Factory(okHttpProvider, jsonProvider);
  }

  public static BusinessBackendApi newInstance(OkHttpClient okHttp, Json json) {
    return new BusinessBackendApi(okHttp, json);
  }
}
