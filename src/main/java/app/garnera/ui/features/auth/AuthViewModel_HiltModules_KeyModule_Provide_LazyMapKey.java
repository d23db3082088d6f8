/*
 * Holds AuthViewModel's fully qualified name as a string key, plus a field typed with that class.
 */
package app.garnera.ui.features.auth;

@SuppressWarnings("KotlinInternal")
public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.auth.AuthViewModel";

  static AuthViewModel keepFieldType;
}
