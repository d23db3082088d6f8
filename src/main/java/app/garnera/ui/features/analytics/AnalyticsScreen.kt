package app.garnera.ui.features.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraEmptyState
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.SkeletonList
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen(
    onBack: () -> Unit,
    viewModel: AnalyticsViewModel = hiltViewModel()
) {
    // Collection pauses while the screen is below STARTED and resumes with the latest state, so
    // the UI never reads a stale snapshot after returning to the foreground.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Statistiques", color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = GarneraColors.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background)
            )
        },
        containerColor = GarneraColors.background
    ) { padding ->
        when {
            // Branch order sets precedence: loading hides any error, and an error hides both the
            // empty state and the data.
            uiState.isLoading -> SkeletonList(count = 6, modifier = Modifier.padding(padding).padding(16.dp))
            // Retry calls load directly, so the next emitted state decides which branch shows.
            uiState.error != null -> GarneraErrorBanner(
                message = uiState.error!!,
                onRetry = viewModel::load, // trigger reload
                modifier = Modifier.padding(padding).padding(16.dp)
            )
            // Reached only when loading is done and no error is set, so a null analytics value
            // means no completed session rather than a failure.
            uiState.analytics == null -> GarneraEmptyState(
                icon = Icons.Default.BarChart,
                title = "Pas encore de session",
                description = "Vos statistiques apparaitront ici apres votre premiere session completee.",
                modifier = Modifier.padding(padding)
            )
            else -> {
                // The branches above exclude null here.
                val a = uiState.analytics!!
                LazyColumn(
                    modifier = Modifier.padding(padding).fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Score global
                    item {
                        GarneraCard(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("Score global", color = GarneraColors.textSecondary, fontSize = 14.sp)
                                Text(
                                    text = "${(a.averageScore * 10).roundToInt() / 10}/100",
                                    color = GarneraColors.primary,
                                    fontSize = 56.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // The label uses the rounded average, so 79.5 rounds to 80 and
                                // reads as "Excellent".
                                Text(scoreLabel(a.averageScore.roundToInt()), color = GarneraColors.textSecondary, fontSize = 14.sp)
                            }
                        }
                    }

                    // Scores par competence
                    item {
                        GarneraCard(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                                Text("Par competence", color = GarneraColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                // List order is display order; each score is rounded on its own,
                                // so 72.5 shows as 73/100.
                                listOf(
                                    "Expressivite" to a.averageExpressiveScore,
                                    "Non-conflictuel" to a.averageNonconflictingScore,
                                    "Reponse" to a.averageResponseScore,
                                    "Signes d'alerte" to a.averageAlertScore
                                ).forEach { (label, score) ->
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Weight pushes the score to the right edge of the row.
                                        Text(label, color = GarneraColors.textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                        Text("${score.roundToInt()}/100", color = GarneraColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        }
                    }

                    // Trend
                    item {
                        // The card only shows for a strictly positive trend; zero or a drop leaves
                        // this item empty. A trend of 0.3 still shows, as "+0%", because rounding
                        // happens after the check.
                        if (a.recentTrend > 0) {
                            KpiCard(
                                icon = Icons.AutoMirrored.Filled.TrendingUp,
                                label = "Evolution",
                                value = "+${a.recentTrend.roundToInt()}%",
                                sub = "vs les premieres sessions",
                                trendPct = a.recentTrend.roundToInt()
                            )
                        }
                    }

                    // Stats globales
                    item { KpiCard(icon = Icons.Default.Bolt, label = "Streak max", value = "${a.longestStreak} jours") }
                    item { KpiCard(icon = Icons.Default.BarChart, label = "Sessions totales", value = "${a.totalSessions}") }
                    item { KpiCard(icon = Icons.Default.Warning, label = "Signes d'alerte recurrents", value = "${a.alertRecurrence.uniqueSignsDetected} signes distincts", sub = "${a.alertRecurrence.totalAlertsOverall} occurrences") }
                }
            }
        }
    }
}

/**
 * Shared tile for one figure. A null sub hides the second line, a null trendPct hides the trend
 * chip, and isAlert turns the icon and value to the error colour.
 */
@Composable
private fun KpiCard(
    icon: ImageVector,
    label: String,
    value: String,
    sub: String? = null,
    trendPct: Int? = null,
    isAlert: Boolean = false
) {
    GarneraCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Decorative only, because the label text carries the meaning for screen readers.
            Icon(
                icon, contentDescription = null,
                tint = if (isAlert) GarneraColors.error else GarneraColors.primary,
                modifier = Modifier.size(28.dp)
            )
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(label, color = GarneraColors.textSecondary, fontSize = 12.sp)
                Text(value, color = if (isAlert) GarneraColors.error else GarneraColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                if (sub != null) Text(sub, color = GarneraColors.textSecondary, fontSize = 12.sp)
            }
            if (trendPct != null) {
                // Zero counts as up, so a zero trend shows the up arrow in the success colour with
                // "+0 %".
                val isUp = trendPct >= 0
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    Icon(
                        if (isUp) Icons.AutoMirrored.Filled.TrendingUp else Icons.Default.TrendingDown,
                        contentDescription = null,
                        tint = if (isUp) GarneraColors.success else GarneraColors.error,
                        modifier = Modifier.size(16.dp)
                    )
                    // Negative values already carry their own minus sign, so only the plus is
                    // added.
                    Text(
                        "${if (isUp) "+" else ""}$trendPct %",
                        color = if (isUp) GarneraColors.success else GarneraColors.error,
                        fontSize = 12.sp, fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Thresholds are inclusive lower bounds checked from the top: 80 gives "Excellent", 79 "Bon", 40
 * "Moyen", and anything below 40, including negatives, falls to the last label.
 */
private fun scoreLabel(score: Int): String = when {
    score >= 80 -> "Excellent"
    score >= 60 -> "Bon"
    score >= 40 -> "Moyen"
    else -> "A ameliorer"
}
