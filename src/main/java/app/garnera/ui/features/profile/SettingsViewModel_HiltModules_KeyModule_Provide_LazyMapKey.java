package app.garnera.ui.features.profile;

/**
 * Holds the fully qualified name of the class used as a lazy class key.
 */
public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay in step with lazyClassKeyName and the view model's real class name.
   */
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.profile.SettingsViewModel";
}
