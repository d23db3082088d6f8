package app.garnera.ui.features.bookings

/**
 * Declaration order fixes each value's ordinal and its position in entries; label is the tab's
 * title.
 */
enum class BookingsTab(val label: String) { UPCOMING("A venir"), PENDING("En attente"), PAST("Passees") }
