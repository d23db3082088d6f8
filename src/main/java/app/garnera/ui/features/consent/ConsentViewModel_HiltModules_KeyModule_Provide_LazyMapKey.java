/*
 * Holds ConsentViewModel's fully qualified class name as the lazy map key for KeyModule's key-set
 * entry.
 */
package app.garnera.ui.features.consent;

public final class ConsentViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConsentViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.consent.ConsentViewModel";
}
