/*
 * Supplies WebsiteStudioViewModel from a provider of BusinessRepository. get fetches a repository
 * from the provider on each call and hands it to newInstance, which calls the constructor, so
 * every get yields a new ViewModel.
 */
package com.velvazo.businesscontrol.ui.admin;

import com.velvazo.businesscontrol.data.repo.BusinessRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebsiteStudioViewModel_Factory implements Factory<WebsiteStudioViewModel> {
  private final Provider<BusinessRepository> repoProvider;

  public WebsiteStudioViewModel_Factory(Provider<BusinessRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public WebsiteStudioViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Keeps the provider without invoking it, so the repository is fetched only later, inside get.
   */
  public static WebsiteStudioViewModel_Factory create(Provider<BusinessRepository> repoProvider) {
    return new WebsiteStudioViewModel_Factory(repoProvider);
  }

  public static WebsiteStudioViewModel newInstance(BusinessRepository repo) {
    return new WebsiteStudioViewModel(repo);
  }
}
