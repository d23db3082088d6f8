package app.garnera.ui.features.profile;

/**
 * Holds the fully qualified name of the class used as a lazy class key.
 */
public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, or the key lookup misses.
   */
  public static String lazyClassKeyName = "app.garnera.ui.features.profile.ProfileViewModel";
}
