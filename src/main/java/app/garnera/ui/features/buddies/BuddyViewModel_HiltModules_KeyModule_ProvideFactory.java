/*
 * Exposes KeyModule's key-set entry as a Dagger Factory; get delegates to KeyModule.provide, which
 * always returns true.
 */
package app.garnera.ui.features.buddies;

import dagger.internal.Factory;

public final class BuddyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BuddyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BuddyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * A holder class keeps the single shared factory from being created until create first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    static final BuddyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BuddyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
