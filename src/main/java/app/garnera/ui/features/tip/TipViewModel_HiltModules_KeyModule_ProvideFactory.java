/*
 * Exposes KeyModule's boolean marker through a Dagger factory. create() returns one shared
 * stateless instance, and get() boxes provide()'s result.
 */
package app.garnera.ui.features.tip;

import dagger.internal.Factory;

public final class TipViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TipViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TipViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single instance is built lazily and thread-safely on first create().
   */
  private static final class InstanceHolder {
    static final TipViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TipViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
