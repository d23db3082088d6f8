/*
 * Holds HostProfileViewModel's fully qualified class name as the lazy map key for BindsModule's
 * binding.
 */
package app.garnera.ui.features.explore;

public final class HostProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HostProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.explore.HostProfileViewModel";
}
