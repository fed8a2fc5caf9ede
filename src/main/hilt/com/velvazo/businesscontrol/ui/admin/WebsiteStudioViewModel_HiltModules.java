/*
 * Registers WebsiteStudioViewModel twice under its class key. BindsModule adds the instance to the
 * ViewModel map, and KeyModule adds the constant true to the boolean map, so both maps carry
 * matching keys.
 */
package com.velvazo.businesscontrol.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WebsiteStudioViewModel_HiltModules {
  private WebsiteStudioViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body. Dagger satisfies it from WebsiteStudioViewModel's own binding and
     * stores that instance as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WebsiteStudioViewModel.class)
    public abstract ViewModel binds(WebsiteStudioViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WebsiteStudioViewModel.class)
    public static boolean provide() {
      // Constant true: only the presence of the key matters here.
      return true;
    }
  }
}
