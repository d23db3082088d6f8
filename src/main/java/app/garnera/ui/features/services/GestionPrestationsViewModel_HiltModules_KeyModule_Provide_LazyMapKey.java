/*
 * The qualified class name used as the key-set entry's lazy map key, with a typed field.
 */
package app.garnera.ui.features.services;

public final class GestionPrestationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.services.GestionPrestationsViewModel";

  static GestionPrestationsViewModel keepFieldType;
}
