/*
 * Holds BuddyViewModel's fully qualified class name as the lazy map key for BindsModule's binding.
 */
package app.garnera.ui.features.buddies;

public final class BuddyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BuddyViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.buddies.BuddyViewModel";
}
