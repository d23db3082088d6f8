/*
 * Holds ExploreViewModel's fully qualified class name as the lazy map key for KeyModule's key-set
 * entry.
 */
package app.garnera.ui.features.explore;

public final class ExploreViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ExploreViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.explore.ExploreViewModel";
}
