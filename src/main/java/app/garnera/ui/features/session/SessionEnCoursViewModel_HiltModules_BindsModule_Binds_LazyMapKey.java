/*
 * The binds entry's lazy key, stored as the view model's qualified name string.
 */
package app.garnera.ui.features.session;

public final class SessionEnCoursViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.session.SessionEnCoursViewModel";

  static SessionEnCoursViewModel keepFieldType;
}
