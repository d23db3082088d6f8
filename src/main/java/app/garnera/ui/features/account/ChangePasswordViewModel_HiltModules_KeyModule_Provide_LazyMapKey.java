/*
 * Holds ChangePasswordViewModel's fully qualified name as a string key, plus a field typed with
 * that class.
 */
package app.garnera.ui.features.account;

@SuppressWarnings("KotlinInternal")
public final class ChangePasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.account.ChangePasswordViewModel";

  static ChangePasswordViewModel keepFieldType;
}
