package app.garnera.ui.features.onboarding;

/**
 * Holds the fully qualified name of the class used as a lazy class key.
 */
public final class OnboardingProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static OnboardingProfileViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, or the key lookup misses.
   */
  public static String lazyClassKeyName = "app.garnera.ui.features.onboarding.OnboardingProfileViewModel";
}
