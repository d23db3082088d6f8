/*
 * Holds two modules that register AppRootViewModel with Hilt's view model support. BindsModule
 * puts the instance binding into a map under a lazy class key. KeyModule adds an entry under the
 * same key to the key set.
 */
package app.garnera.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppRootViewModel_HiltModules {
  private AppRootViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    /**
     * The private constructor blocks instantiation; the module is only read through its abstract
     * binding.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppRootViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(AppRootViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppRootViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Returns a constant true. Only the AppRootViewModel class key tells this entry apart from
      // the others.
      return true;
    }
  }
}
