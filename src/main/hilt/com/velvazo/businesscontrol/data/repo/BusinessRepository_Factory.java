/*
 * Assembles BusinessRepository from four providers: the backend API, the McpClient, AppPrefs and a
 * Json instance. If the providers passed in are BusinessBackendApi_Factory, McpClient_Factory and
 * AppPrefs_Factory, one get() here also builds the API, the client and the prefs wrapper, each
 * with its own dependencies.
 */
package com.velvazo.businesscontrol.data.repo;

import com.velvazo.businesscontrol.data.mcp.McpClient;
import com.velvazo.businesscontrol.data.prefs.AppPrefs;
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class BusinessRepository_Factory implements Factory<BusinessRepository> {
  /**
   * The four fields follow the constructor's parameter order, which newInstance also uses; all
   * four types differ, so mixing up two providers fails to compile.
   */
  private final Provider<BusinessBackendApi> backendApiProvider;

  private final Provider<McpClient> mcpClientProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<Json> jsonProvider;

  public BusinessRepository_Factory(Provider<BusinessBackendApi> backendApiProvider,
      Provider<McpClient> mcpClientProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<Json> jsonProvider) {
    this.backendApiProvider = backendApiProvider;
    this.mcpClientProvider = mcpClientProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public BusinessRepository get() {
    // Providers are resolved left to right, backend API first and Json last, so an exception from
    // an earlier provider stops the later ones from being queried.
    return newInstance(backendApiProvider.get(), mcpClientProvider.get(), appPrefsProvider.get(), jsonProvider.get());
  }

  public static BusinessRepository_Factory create(
      Provider<BusinessBackendApi> backendApiProvider, Provider<McpClient> mcpClientProvider,
      Provider<AppPrefs> appPrefsProvider, Provider<Json> jsonProvider) {
    return new BusinessRepository_Factory(backendApiProvider, mcpClientProvider, appPrefsProvider, jsonProvider);
  }

  public static BusinessRepository newInstance(BusinessBackendApi backendApi, McpClient mcpClient,
      AppPrefs appPrefs, Json json) {
    return new BusinessRepository(backendApi, mcpClient, appPrefs, json);
  }
}
