package app.garnera.ui.features.onboarding;

/**
 * Holds the fully qualified name of the class used as a lazy class key.
 */
public final class OnboardingProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay in step with lazyClassKeyName and the view model's real class name.
   */
  static OnboardingProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.onboarding.OnboardingProfileViewModel";
}
