/*
 * Holds the string used as the lazy class key for the KeyModule entry; it must equal
 * BiometricLockViewModel's fully qualified name.
 */
package app.garnera.ui.features.gate;

public final class BiometricLockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BiometricLockViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.gate.BiometricLockViewModel";
}
