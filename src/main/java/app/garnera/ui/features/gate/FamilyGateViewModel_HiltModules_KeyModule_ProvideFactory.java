/*
 * Presents KeyModule.provide as a Dagger Boolean factory, handing out one shared instance from
 * create().
 */
package app.garnera.ui.features.gate;

import dagger.internal.Factory;

public final class FamilyGateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FamilyGateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyGateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized by the JVM on first access from create(), so the singleton is built lazily and
   * exactly once.
   */
  private static final class InstanceHolder {
    static final FamilyGateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyGateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
