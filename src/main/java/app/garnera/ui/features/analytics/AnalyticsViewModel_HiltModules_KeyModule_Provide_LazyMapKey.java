/*
 * Holds AnalyticsViewModel's fully qualified name as a string key, plus a field typed with that
 * class.
 */
package app.garnera.ui.features.analytics;

@SuppressWarnings("KotlinInternal")
public final class AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.analytics.AnalyticsViewModel";

  static AnalyticsViewModel keepFieldType;
}
