/*
 * The binds entry's lazy class key, given as the view model's qualified name.
 */
package app.garnera.ui.features.reviews;

public final class ReviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.reviews.ReviewViewModel";

  static ReviewViewModel keepFieldType;
}
