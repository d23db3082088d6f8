/*
 * Adapts KeyModule.provide() to Factory<Boolean>. get() and the static provide() both yield true,
 * and create() always returns the same instance.
 */
package app.garnera.ui.features.bookings;

import dagger.internal.Factory;

public final class BookingFlowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BookingFlowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BookingFlowViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized by the JVM on first access, so one INSTANCE is created lazily.
   */
  private static final class InstanceHolder {
    static final BookingFlowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingFlowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
