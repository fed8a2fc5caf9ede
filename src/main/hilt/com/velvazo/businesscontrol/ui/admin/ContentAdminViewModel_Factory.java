/*
 * Gives Dagger new ContentAdminViewModel objects, each wrapping the BusinessRepository from the
 * provider. BindsModule in ContentAdminViewModel_HiltModules relies on this binding to place the
 * view model in the ViewModel map.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContentAdminViewModel_Factory implements Factory<ContentAdminViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public ContentAdminViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ContentAdminViewModel get() {
    // The provider is queried on each call, so the view model gets whatever repository the
    // provider returns at that moment; nothing is cached.
    return newInstance(repoProvider.get());
  }

  public static ContentAdminViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new ContentAdminViewModel_Factory(repoProvider);
  }

  public static ContentAdminViewModel newInstance(BusinessRepository repo) {
    return new ContentAdminViewModel(repo);
  }
}
