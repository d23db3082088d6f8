/*
 * Registers MessagesViewModel with Hilt. BindsModule maps its class key to the injected instance
 * in the HiltViewModelMap ViewModel map. KeyModule maps the same key to true in the KeySet map.
 */
package app.garnera.ui.features.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagesViewModel_HiltModules {
  private MessagesViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    /**
     * Dagger needs no instance for a module whose only member is an abstract binding.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessagesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(MessagesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessagesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant is irrelevant; the class key it is filed under matters.
      return true;
    }
  }
}
