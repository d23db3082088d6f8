/*
 * Holds the string used as the lazy class key for the BindsModule entry; it must match
 * FamilyGateViewModel's fully qualified name.
 */
package app.garnera.ui.features.gate;

public final class FamilyGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FamilyGateViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.gate.FamilyGateViewModel";
}
