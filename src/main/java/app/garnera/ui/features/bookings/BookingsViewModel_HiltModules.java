/*
 * Registers BookingsViewModel for Hilt's view model lookup. BindsModule maps its class key to the
 * view model binding, and KeyModule adds that class key to a key set.
 */
package app.garnera.ui.features.bookings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Provides a Hilt @{@link dagger.Module} for {@link BookingsViewModel}.
 */
public final class BookingsViewModel_HiltModules {
  private BookingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body; the entry reuses the existing BookingsViewModel binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BookingsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(BookingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookingsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key's presence in the key set is what counts, not this value.
      return true;
    }
  }
}
