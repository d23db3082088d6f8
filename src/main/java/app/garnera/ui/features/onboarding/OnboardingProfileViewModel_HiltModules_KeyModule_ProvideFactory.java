/*
 * Exposes the constant from KeyModule.provide as a Dagger Factory<Boolean>. create() always
 * returns one shared instance. That instance lives in a nested holder class, which the JVM
 * initialises on the first create() call.
 */
package app.garnera.ui.features.onboarding;

import dagger.internal.Factory;

public final class OnboardingProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OnboardingProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardingProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder class once and in a thread-safe way, so every caller gets the
   * same INSTANCE.
   */
  private static final class InstanceHolder {
    static final OnboardingProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardingProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
