/*
 * A Dagger factory for the KeyModule value: both get() and provide() end in KeyModule.provide(),
 * which returns true, and get() boxes it to Boolean.
 */
package app.garnera.ui.features.services;

import dagger.internal.Factory;

public final class GestionPrestationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GestionPrestationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GestionPrestationsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * A lazily created singleton: class initialization runs once, on the first create().
   */
  private static final class InstanceHolder {
    static final GestionPrestationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GestionPrestationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
