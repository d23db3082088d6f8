/*
 * Registers FamilyGateViewModel with Hilt. BindsModule maps the class to the injected instance in
 * the HiltViewModelMap ViewModel map. KeyModule maps the same class key to true in the KeySet map.
 */
package app.garnera.ui.features.gate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyGateViewModel_HiltModules {
  private FamilyGateViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    /**
     * Only an abstract binding lives here, so no module instance is ever required.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyGateViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(FamilyGateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyGateViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant value; the entry's class key is what marks the type.
      return true;
    }
  }
}
