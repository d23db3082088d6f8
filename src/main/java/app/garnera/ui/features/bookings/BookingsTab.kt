package app.garnera.ui.features.bookings

/**
 * Declaration order fixes each value's ordinal and its position in entries.
 */
enum class BookingsTab { UPCOMING, PENDING, PAST }
