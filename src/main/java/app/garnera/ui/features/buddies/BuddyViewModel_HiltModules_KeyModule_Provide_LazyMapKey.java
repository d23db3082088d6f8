/*
 * Holds BuddyViewModel's fully qualified class name as the lazy map key for KeyModule's entry.
 */
package app.garnera.ui.features.buddies;

public final class BuddyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BuddyViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.buddies.BuddyViewModel";
}
