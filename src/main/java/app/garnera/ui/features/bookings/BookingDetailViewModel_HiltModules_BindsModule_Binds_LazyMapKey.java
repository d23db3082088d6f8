package app.garnera.ui.features.bookings;

/**
 * A utility class to get the {@link dagger.multibindings.LazyClassKey} value for annotation
 * processors.
 */
public final class BookingDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name, so renaming or moving the class means
   * changing this string.
   */
  public static String lazyClassKeyName = "app.garnera.ui.features.bookings.BookingDetailViewModel";

  static BookingDetailViewModel keepFieldType;
}
