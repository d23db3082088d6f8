/*
 * Shows the analytics screen from the view model's state: a top bar with back navigation, then
 * exactly one body chosen from a loading skeleton, an error banner with retry, an empty state or a
 * scrolling list of metric cards. The branches are tested top-down, so loading beats error, and
 * error beats any analytics still held. Data flows one way, from the view model's state into the
 * composables, and the only call back into the view model is the retry. KpiCard draws one metric
 * row with an optional subtitle and trend badge, and scoreLabel turns the trust score into a word.
 */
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
import app.garnera.shared.util.PriceFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen(
    onBack: () -> Unit,
    viewModel: AnalyticsViewModel = hiltViewModel()
) {
    // Each new state emitted by the view model recomposes this screen, and collection pauses while
    // the lifecycle is below STARTED.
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
            // Checked first, so the skeleton shows whenever isLoading is true, even if an error or
            // older analytics are also set.
            uiState.isLoading -> SkeletonList(count = 6, modifier = Modifier.padding(padding).padding(16.dp))
            // Reached only when not loading; the retry passes load as a function reference, so it
            // is called with no arguments.
            uiState.error != null -> GarneraErrorBanner(
                message = uiState.error!!,
                onRetry = viewModel::load, // trigger reload
                modifier = Modifier.padding(padding).padding(16.dp)
            )
            // Reached only when not loading and without an error, so a null analytics value means
            // there is nothing to show yet.
            uiState.analytics == null -> GarneraEmptyState(
                icon = Icons.Default.BarChart,
                title = "Pas encore de session",
                subtitle = "Vos statistiques apparaitront ici apres votre premiere session completee.",
                modifier = Modifier.padding(padding)
            )
            else -> {
                // Every item below reads from this one snapshot.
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
                                // The score is printed as received, with no clamping: 85 shows
                                // "85/100".
                                Text(
                                    text = "${a.trustScore}/100",
                                    color = GarneraColors.primary,
                                    fontSize = 56.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // The global score is the trust score: 80 and above reads as
                                // "Excellent".
                                Text(scoreLabel(a.trustScore), color = GarneraColors.textSecondary, fontSize = 14.sp)
                            }
                        }
                    }

                    // Scores par competence
                    item {
                        GarneraCard(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                                // The rating uses "%.1f" with the default locale, so an average of
                                // 4.25 over 12 reviews shows "4.3/5 (12 avis)", with a comma under
                                // a French locale; a null check-out rate shows "-" rather than a
                                // percentage.
                                Text("Avis et presence", color = GarneraColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                // List order is display order.
                                listOf(
                                    "Note moyenne" to "${"%.1f".format(a.rating.average)}/5 (${a.rating.count} avis)",
                                    "Limites respectees" to "${a.rating.boundaryRespectCount} avis",
                                    "Check-ins / check-outs" to "${a.checkout.checkins} / ${a.checkout.checkouts}",
                                    "Taux de check-out" to (a.checkout.rate?.let { "$it %" } ?: "-")
                                ).forEach { (label, score) ->
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The label takes the remaining width, which pushes the
                                        // value to the right edge of the row.
                                        Text(label, color = GarneraColors.textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                        Text(score, color = GarneraColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        }
                    }

                    // Trend
                    item {
                        // The card only shows for a strictly positive trend; zero, a drop or no
                        // trend leaves this item empty.
                        val trend = a.sessions.trendPct
                        if (trend != null && trend > 0) {
                            // The trend is passed as both the value and the badge, so 12 shows
                            // "+12%" in large text and "+12 %" with an up arrow beside it.
                            KpiCard(
                                icon = Icons.AutoMirrored.Filled.TrendingUp,
                                label = "Evolution",
                                value = "+$trend%",
                                sub = "30 derniers jours vs les 30 precedents",
                                trendPct = trend
                            )
                        }
                    }

                    // Stats globales
                    item { KpiCard(icon = Icons.Default.Bolt, label = "Revenus", value = PriceFormatter.formatCents(a.revenue.totalCents), sub = "Pourboires : ${PriceFormatter.formatCents(a.tips.totalCents)} (${a.tips.count})") }
                    // All three counts are shown as received, with no check that completed or
                    // last-30-days counts fit within the total.
                    item { KpiCard(icon = Icons.Default.BarChart, label = "Sessions totales", value = "${a.sessions.total}", sub = "${a.sessions.completed} terminees, ${a.sessions.last30Days} sur 30 jours") }
                    // isAlert keeps its default of false here, so the warning icon takes the
                    // primary tint rather than the error colour.
                    item { KpiCard(icon = Icons.Default.Warning, label = "Incidents", value = "${a.incidents.reportCount} signalements", sub = "${a.incidents.sosTriggeredByClients} SOS declenches par des clients") }
                }
            }
        }
    }
}

/**
 * Draws one metric as a card row: icon, then a label, value and optional subtitle column, then an
 * optional trend badge at the end. Setting isAlert switches both the icon tint and the value text
 * to the error colour.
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
            Icon(
                icon, contentDescription = null,
                tint = if (isAlert) GarneraColors.error else GarneraColors.primary,
                modifier = Modifier.size(28.dp)
            )
            // The weight lets this column fill the free space, which keeps the trend badge aligned
            // at the right edge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(label, color = GarneraColors.textSecondary, fontSize = 12.sp)
                Text(value, color = if (isAlert) GarneraColors.error else GarneraColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // With a null sub, the line is left out entirely instead of leaving an empty gap.
                if (sub != null) Text(sub, color = GarneraColors.textSecondary, fontSize = 12.sp)
            }
            if (trendPct != null) {
                // Zero counts as up: 0 gives a green up arrow with "+0 %", while -5 gives a red
                // down arrow.
                val isUp = trendPct >= 0
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    Icon(
                        if (isUp) Icons.AutoMirrored.Filled.TrendingUp else Icons.Default.TrendingDown,
                        contentDescription = null,
                        tint = if (isUp) GarneraColors.success else GarneraColors.error,
                        modifier = Modifier.size(16.dp)
                    )
                    // A "+" is added only for non-negative values; a negative number already
                    // carries its own minus sign, so -5 shows "-5 %".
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
 * The thresholds are inclusive lower bounds checked from the top, so 80 gives "Excellent", 79
 * "Bon", 40 "Moyen" and 39 "A ameliorer". Anything above 100 still reads "Excellent", and any
 * negative value reads "A ameliorer".
 */
private fun scoreLabel(score: Int): String = when {
    score >= 80 -> "Excellent"
    score >= 60 -> "Bon"
    score >= 40 -> "Moyen"
    else -> "A ameliorer"
}
