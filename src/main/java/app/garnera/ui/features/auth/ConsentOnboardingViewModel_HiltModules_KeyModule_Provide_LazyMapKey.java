/*
 * Holds ConsentOnboardingViewModel's fully qualified name as a string key, plus a field typed with
 * that class.
 */
package app.garnera.ui.features.auth;

@SuppressWarnings("KotlinInternal")
public final class ConsentOnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.auth.ConsentOnboardingViewModel";

  static ConsentOnboardingViewModel keepFieldType;
}
