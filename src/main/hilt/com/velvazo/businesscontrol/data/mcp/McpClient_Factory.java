/*
 * Builds McpClient objects for Dagger by taking an OkHttpClient and a Json instance from their
 * providers and passing both to the McpClient constructor.
 */
package com.velvazo.businesscontrol.data.mcp;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class McpClient_Factory implements Factory<McpClient> {
  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<Json> jsonProvider;

  public McpClient_Factory(Provider<OkHttpClient> okHttpProvider,
      Provider<Json> jsonProvider) {
    this.okHttpProvider = okHttpProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public McpClient get() {
    // Both providers are queried on every call, and newInstance always calls the constructor, so
    // each get() returns a new McpClient.
    return newInstance(okHttpProvider.get(), jsonProvider.get());
  }

  public static McpClient_Factory create(Provider<OkHttpClient> okHttpProvider,
      Provider<Json> jsonProvider) {
    return new McpClient_Factory(okHttpProvider, jsonProvider);
  }

  /**
   * A caller can use this directly with its own two dependencies, without any providers.
   */
  public static McpClient newInstance(OkHttpClient okHttp, Json json) {
    return new McpClient(okHttp, json);
  }
}
