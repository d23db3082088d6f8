/*
 * Hooks GestionPrestationsViewModel into Hilt's view model lookup with two map contributions that
 * share one lazy class key. BindsModule supplies the injected instance as a ViewModel, and
 * KeyModule records the key in the key-set map.
 */
package app.garnera.ui.features.services;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GestionPrestationsViewModel_HiltModules {
  private GestionPrestationsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        GestionPrestationsViewModel.class
    )
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(
        GestionPrestationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        GestionPrestationsViewModel.class
    )
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is fixed, so the key carries the information.
      return true;
    }
  }
}
