/*
 * The two screens of the report sheet: category list, then form.
 */
package app.garnera.ui.features.reports

enum class ReportStep { CATEGORY, FORM }
