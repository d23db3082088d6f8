/*
 * Exposes KeyModule's key-set entry as a Dagger Factory; get delegates to KeyModule.provide, which
 * always returns true for ConsentViewModel.
 */
package app.garnera.ui.features.consent;

import dagger.internal.Factory;

public final class ConsentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConsentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConsentViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * A holder class keeps the single shared factory from being created until create first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    static final ConsentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConsentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
