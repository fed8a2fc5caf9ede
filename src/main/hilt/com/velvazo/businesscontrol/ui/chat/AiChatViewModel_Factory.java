/*
 * Builds AiChatViewModel objects for dependency injection. Each get() call takes an AiCommandAgent
 * and a BusinessRepository from the stored providers and passes them, agent first, to the
 * constructor. create wraps the providers, and newInstance builds a view model directly from
 * arguments.
 */
package com.velvazo.businesscontrol.ui.chat;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;
import com.velvazo.businesscontrol.domain.ai.AiCommandAgent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AiChatViewModel_Factory implements Factory<AiChatViewModel> {
  private final Provider<AiCommandAgent> agentProvider;

  private final Provider<BusinessRepository> repoProvider;

  public AiChatViewModel_Factory(Provider<AiCommandAgent> agentProvider,
      Provider<BusinessRepository> repoProvider) {
    this.agentProvider = agentProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public AiChatViewModel get() {
    // The argument order must match AiChatViewModel's constructor; both dependencies are fetched
    // fresh from their providers on every call.
    return newInstance(agentProvider.get(), repoProvider.get());
  }

  public static AiChatViewModel_Factory create(Provider<AiCommandAgent> agentProvider,
      Provider<BusinessRepository> repoProvider) {
    return new AiChatViewModel_Factory(agentProvider, repoProvider);
  }

  public static AiChatViewModel newInstance(AiCommandAgent agent, BusinessRepository repo) {
    return new AiChatViewModel(agent, repo);
  }
}
