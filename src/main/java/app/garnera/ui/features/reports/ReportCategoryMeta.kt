/*
 * Describes each report category for the reporting sheet: its French label, icon, starter text for
 * the motive field, the legal basis sent with the report, and a severity. ReportSheetViewModel
 * copies the template into the motive when a category is picked. It reads the severity to decide
 * whether the Pharos dialog comes first. It also puts the legal basis string into the submitted
 * request.
 */
package app.garnera.ui.features.reports

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.Dangerous
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.MoneyOff
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.ui.graphics.vector.ImageVector
import app.garnera.shared.models.ReportCategory

/**
 * Static description of one category; nothing in it is validated. Since submit trims the motive
 * before checking its length, a template alone is always rejected: "Dates : \nFaits : " is 17
 * characters and shrinks further once trimmed. The legalBasis text is sent unchanged in the
 * request, and only a CRITICAL severity changes how submit behaves.
 */
data class ReportCategoryMeta(
    val category: ReportCategory,
    val labelFr: String,
    val icon: ImageVector,
    val defaultMotifTemplate: String,
    val legalBasis: String,
    val severity: ReportSeverity,
)

/**
 * One entry per [ReportCategory], in display order. CRITICAL ones show the Pharos notice first.
 * Templates stay under the 20-character minimum, so the motive itself must be written.
 */
val reportCategories: List<ReportCategoryMeta> = listOf(
    ReportCategoryMeta(ReportCategory.HARASSMENT, "Harcelement", Icons.Default.RecordVoiceOver,
        "Dates : \nFaits : ", "Code penal art. 222-33-2-2 (harcelement)", ReportSeverity.HIGH),
    ReportCategoryMeta(ReportCategory.NON_CONSENT, "Non-respect du consentement", Icons.Default.PanTool,
        "Date : \nFaits : ", "Code penal art. 222-22 (atteinte sexuelle sans consentement)", ReportSeverity.HIGH),
    ReportCategoryMeta(ReportCategory.MINOR, "Mineur", Icons.Default.ChildCare,
        "Elements : ", "Code penal art. 227-23 (protection des mineurs)", ReportSeverity.CRITICAL),
    ReportCategoryMeta(ReportCategory.SPAM_FRAUD, "Spam ou arnaque", Icons.Default.MoneyOff,
        "Demande recue : ", "Code penal art. 313-1 (escroquerie)", ReportSeverity.MEDIUM),
    ReportCategoryMeta(ReportCategory.FAKE_PROFILE, "Faux profil", Icons.Default.PersonOff,
        "Indices : ", "Code penal art. 226-4-1 (usurpation d'identite)", ReportSeverity.MEDIUM),
    ReportCategoryMeta(ReportCategory.HATE, "Haine ou discrimination", Icons.Default.Block,
        "Propos : ", "Loi du 29 juillet 1881 art. 24 (provocation a la haine)", ReportSeverity.HIGH),
    ReportCategoryMeta(ReportCategory.PRIVACY, "Atteinte a la vie privee", Icons.Default.Lock,
        "Infos diffusees : ", "Code penal art. 226-1 et 226-2-1 (vie privee)", ReportSeverity.HIGH),
    ReportCategoryMeta(ReportCategory.TERRORISM, "Terrorisme", Icons.Default.Dangerous,
        "Contenu : ", "Code penal art. 421-2-5 (apologie du terrorisme)", ReportSeverity.CRITICAL),
    ReportCategoryMeta(ReportCategory.ILLEGAL, "Autre contenu illegal", Icons.Default.Gavel,
        "Contenu : ", "Reglement (UE) 2022/2065 art. 16 (contenu illicite)", ReportSeverity.MEDIUM),
    ReportCategoryMeta(ReportCategory.OTHER, "Autre", Icons.Default.MoreHoriz,
        "Probleme : ", "Conditions generales d'utilisation", ReportSeverity.LOW),
)
