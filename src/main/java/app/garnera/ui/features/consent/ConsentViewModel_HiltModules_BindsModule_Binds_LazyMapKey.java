/*
 * Holds ConsentViewModel's fully qualified class name as the lazy map key for BindsModule's
 * binding.
 */
package app.garnera.ui.features.consent;

public final class ConsentViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConsentViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.consent.ConsentViewModel";
}
