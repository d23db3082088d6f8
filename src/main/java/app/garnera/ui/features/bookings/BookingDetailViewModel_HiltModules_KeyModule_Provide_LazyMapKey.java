package app.garnera.ui.features.bookings;

/**
 * A utility class to get the {@link dagger.multibindings.LazyClassKey} value for annotation
 * processors.
 */
public final class BookingDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.garnera.ui.features.bookings.BookingDetailViewModel";

  static BookingDetailViewModel keepFieldType;
}
