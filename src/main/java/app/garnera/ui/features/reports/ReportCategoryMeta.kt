package app.garnera.ui.features.reports

import androidx.compose.ui.graphics.vector.ImageVector
import app.garnera.shared.models.ReportCategory

/**
 * Per-category data; legalBasis, not category, is sent as the report category.
 */
data class ReportCategoryMeta(
    val category: ReportCategory,
    val labelFr: String,
    val icon: ImageVector,
    val defaultMotifTemplate: String,
    val legalBasis: String,
    val severity: ReportSeverity,
)
