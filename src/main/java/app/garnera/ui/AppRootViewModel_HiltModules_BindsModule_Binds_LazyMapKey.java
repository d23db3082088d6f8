/*
 * Holds the class-name string used as the lazy class key for BindsModule's map entry.
 */
package app.garnera.ui;

public final class AppRootViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppRootViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.AppRootViewModel";
}
