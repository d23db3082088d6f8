/*
 * Holds the string used as the lazy class key for the KeyModule entry; it must equal
 * HomeViewModel's fully qualified name.
 */
package app.garnera.ui.features.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.home.HomeViewModel";
}
