/*
 * Holds the binds entry's lazy class key as a string, plus a typed reference field.
 */
package app.garnera.ui.features.reports;

public final class ReportSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.reports.ReportSheetViewModel";

  static ReportSheetViewModel keepFieldType;
}
