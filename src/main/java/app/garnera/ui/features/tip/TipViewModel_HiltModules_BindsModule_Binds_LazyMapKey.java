/*
 * Pairs the TipViewModel type, through a static field, with its fully qualified name.
 */
package app.garnera.ui.features.tip;

public final class TipViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TipViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.tip.TipViewModel";
}
