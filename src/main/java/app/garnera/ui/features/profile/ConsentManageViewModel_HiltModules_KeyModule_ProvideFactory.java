/*
 * Exposes the constant from ConsentManageViewModel's KeyModule.provide as a Dagger
 * Factory<Boolean>. create() returns one instance, held in a nested holder class that the JVM
 * initialises when create() is first called.
 */
package app.garnera.ui.features.profile;

import dagger.internal.Factory;

public final class ConsentManageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConsentManageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConsentManageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder-class initialisation runs once and is thread-safe, so INSTANCE is shared by every
   * caller.
   */
  private static final class InstanceHolder {
    static final ConsentManageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConsentManageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
