/*
 * Pairs the SOSViewModel type, through a static field, with its fully qualified name.
 */
package app.garnera.ui.features.sos;

public final class SOSViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SOSViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.sos.SOSViewModel";
}
