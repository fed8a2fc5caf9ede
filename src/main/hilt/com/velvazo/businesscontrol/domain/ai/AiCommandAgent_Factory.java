/*
 * Creates AiCommandAgent objects from four providers: the repository, AppPrefs, an OkHttpClient
 * and a Json instance. The agent takes AppPrefs and Json directly even though
 * BusinessRepository_Factory also injects them, so the agent and the repository hold the same
 * objects only when those providers hand out shared instances.
 */
package com.velvazo.businesscontrol.domain.ai;

import com.velvazo.businesscontrol.data.prefs.AppPrefs;
import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class AiCommandAgent_Factory implements Factory<AiCommandAgent> {
  private final Provider<BusinessRepository> repoProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<Json> jsonProvider;

  public AiCommandAgent_Factory(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider, Provider<OkHttpClient> okHttpProvider,
      Provider<Json> jsonProvider) {
    this.repoProvider = repoProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.okHttpProvider = okHttpProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AiCommandAgent get() {
    // repoProvider is resolved first, so the whole repository and its dependencies are built
    // before AppPrefs, the OkHttpClient and Json are fetched for the agent.
    return newInstance(repoProvider.get(), appPrefsProvider.get(), okHttpProvider.get(), jsonProvider.get());
  }

  public static AiCommandAgent_Factory create(Provider<BusinessRepository> repoProvider,
      Provider<AppPrefs> appPrefsProvider, Provider<OkHttpClient> okHttpProvider,
      Provider<Json> jsonProvider) {
    return new AiCommandAgent_Factory(repoProvider, appPrefsProvider, okHttpProvider, jsonProvider);
  }

  /**
   * Static way to build an agent by hand from ready dependencies, with no providers involved.
   */
  public static AiCommandAgent newInstance(BusinessRepository repo, AppPrefs appPrefs,
      OkHttpClient okHttp, Json json) {
    return new AiCommandAgent(repo, appPrefs, okHttp, json);
  }
}
