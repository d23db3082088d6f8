/*
 * Enumerates the PIN sheet's steps for creating, changing or disabling a PIN, plus a final DONE
 * state.
 */
package app.garnera.ui.features.settings

enum class PinSheetStep {
    CREATE_ENTER, CREATE_CONFIRM,
    CHANGE_VERIFY_CURRENT, CHANGE_ENTER_NEW, CHANGE_CONFIRM_NEW,
    DISABLE_VERIFY,
    DONE,
}
