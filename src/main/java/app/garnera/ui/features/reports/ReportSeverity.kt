/*
 * Severity levels for report categories; only CRITICAL alters the submit flow.
 */
package app.garnera.ui.features.reports

enum class ReportSeverity { CRITICAL, HIGH, MEDIUM, LOW }
