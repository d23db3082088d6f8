/*
 * Holds HostProfileViewModel's fully qualified class name as the lazy map key for KeyModule's
 * key-set entry.
 */
package app.garnera.ui.features.explore;

public final class HostProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HostProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.explore.HostProfileViewModel";
}
