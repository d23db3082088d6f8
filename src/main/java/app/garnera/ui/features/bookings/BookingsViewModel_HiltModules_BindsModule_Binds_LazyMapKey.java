package app.garnera.ui.features.bookings;

/**
 * A utility class to get the {@link dagger.multibindings.LazyClassKey} value for annotation
 * processors.
 */
public final class BookingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name, so renaming the class means changing this
   * string.
   */
  public static String lazyClassKeyName = "app.garnera.ui.features.bookings.BookingsViewModel";

  static BookingsViewModel keepFieldType;
}
