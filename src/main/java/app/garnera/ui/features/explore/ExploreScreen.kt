/*
 * Shows a searchable, filterable list of host profiles taken from ExploreViewModel's uiState. The
 * screen narrows the hosts by pseudo against state.query itself. Role choices are passed to
 * setFilter, and the screen only highlights the tag matching state.roleFilter. The inline tag row
 * and the bottom sheet call the same setFilter, so both always show the same selection. Both the
 * first composition and pull-to-refresh call load, and tapping a card hands the host id to
 * onOpenHost. kinkRoleLabel turns a role and an optional gender into a French label.
 */
package app.garnera.ui.features.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.Gender
import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.KinkRole
import app.garnera.ui.designsystem.GarneraAvatar
import app.garnera.ui.designsystem.GarneraBadge
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraEmptyState
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraTag
import app.garnera.ui.designsystem.BadgeType
import app.garnera.ui.designsystem.SkeletonList

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExploreScreen(
    onOpenHost: (String) -> Unit,
    viewModel: ExploreViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state emitted by the
    // view model triggers a recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so load runs once when the screen enters composition; recompositions don't
    // restart it, but leaving and re-entering composition calls load again.
    LaunchedEffect(Unit) { viewModel.load() }
    // Sheet visibility is purely local UI state held by remember, so it resets whenever this
    // composable leaves composition.
    var showFilterSheet by remember { mutableStateOf(false) }
    // Recomputed on every recomposition as a plain case-insensitive substring test, with no
    // trimming. A blank query (empty or spaces only) keeps every host. For example, "ma" matches
    // "Marie", but "ma " does not.
    val filtered = state.hosts.filter { host: HostProfile ->
        state.query.isBlank() || host.pseudo.contains(state.query, ignoreCase = true)
    }

    // isRefreshing follows isLoading, so the pull indicator also appears during the initial load
    // started by the LaunchedEffect, not only after a pull.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = viewModel::load,
        modifier = Modifier.fillMaxSize().background(GarneraColors.background),
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(0.dp)) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = "Explorer",
                        color = GarneraColors.textPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Only opens the sheet; the tags inside it apply their filter immediately.
                    IconButton(onClick = { showFilterSheet = true }) {
                        Icon(imageVector = Icons.Default.Settings, contentDescription = "Filtres", tint = GarneraColors.textPrimary)
                    }
                }

                // The field displays state.query rather than local text, so what appears is
                // whatever setQuery stores back into the state.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = viewModel::setQuery,
                    placeholder = { Text("Rechercher un host") },
                    leadingIcon = { Icon(imageVector = Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = GarneraColors.borderFocus,
                        unfocusedBorderColor = GarneraColors.inputBorder,
                        focusedContainerColor = GarneraColors.inputBg,
                        unfocusedContainerColor = GarneraColors.inputBg,
                    ),
                )

                // Tag filters
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // A null roleFilter means no role restriction, which is the only case
                        // where "Tous" is selected.
                        GarneraTag(text = "Tous", selected = state.roleFilter == null, onClick = { viewModel.setFilter(null) })
                    }
                    item {
                        GarneraTag(
                            text = "Cadrant·e",
                            selected = state.roleFilter == KinkRole.DOM,
                            onClick = { viewModel.setFilter(KinkRole.DOM) },
                        )
                    }
                    item {
                        GarneraTag(
                            text = "Explorateur·trice",
                            selected = state.roleFilter == KinkRole.SUB,
                            onClick = { viewModel.setFilter(KinkRole.SUB) },
                        )
                    }
                }

                // Counts the locally pseudo-filtered list, so it drops when the query narrows
                // results and is hidden entirely at zero.
                if (filtered.isNotEmpty()) {
                    Text("${filtered.size} host(s)", color = GarneraColors.textSecondary, fontSize = 13.sp)
                }
            }

            // Shown above the list whenever error is non-null, even alongside results; dismissing
            // calls clearError, which is expected to null it so the banner disappears.
            state.error?.let { msg ->
                GarneraErrorBanner(message = msg, onDismiss = viewModel::clearError, modifier = Modifier.padding(horizontal = 16.dp))
                Spacer(modifier = Modifier.height(8.dp))
            }

            // The skeleton appears only while loading with nothing to display; during a refresh
            // with existing results the list stays visible under the pull indicator. While
            // loading, a query that matches nothing also shows the skeleton instead of the empty
            // state.
            if (state.isLoading && filtered.isEmpty()) {
                SkeletonList(count = 5, modifier = Modifier.padding(horizontal = 16.dp))
            } else if (filtered.isEmpty()) {
                GarneraEmptyState(
                    title = "Aucun host trouve",
                    subtitle = "Essaie de modifier les filtres ou la recherche.",
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each card forwards only host.id, leaving navigation to the caller.
                    items(filtered) { host ->
                        ExploreHostCard(host = host, onClick = { onOpenHost(host.id) })
                    }
                    // Adds 80dp of extra scroll room after the last card.
                    item { Spacer(modifier = Modifier.height(80.dp)) }
                }
            }
        }
    }

    // Filter bottom sheet
    if (showFilterSheet) {
        // Dismissing by swipe or tapping outside resets showFilterSheet, which is what removes the
        // sheet from composition.
        ModalBottomSheet(
            onDismissRequest = { showFilterSheet = false },
            containerColor = GarneraColors.surface,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("Filtres", color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text("Style", color = GarneraColors.textSecondary, fontSize = 13.sp)
                // Mirrors the inline tag row with the same three setFilter calls, so a choice made
                // here is already reflected in the list behind the sheet.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    GarneraTag(text = "Tous", selected = state.roleFilter == null, onClick = { viewModel.setFilter(null) })
                    GarneraTag(
                        text = "Cadrant·e",
                        selected = state.roleFilter == KinkRole.DOM,
                        onClick = { viewModel.setFilter(KinkRole.DOM) },
                    )
                    GarneraTag(
                        text = "Explorateur·trice",
                        selected = state.roleFilter == KinkRole.SUB,
                        onClick = { viewModel.setFilter(KinkRole.SUB) },
                    )
                }
                // "Appliquer" only closes the sheet; the filter was already applied when the tag
                // was tapped.
                GarneraButton(text = "Appliquer", onClick = { showFilterSheet = false }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Draws one clickable host card: avatar, pseudo with an optional verified badge, role and city,
 * optional bio, and a rating column when a rating exists.
 */
@Composable
private fun ExploreHostCard(host: HostProfile, onClick: () -> Unit) {
    GarneraCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            GarneraAvatar(pseudo = host.pseudo, avatarUrl = host.avatarUrl, size = 52.dp)
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) makes the text column take all remaining width, pushing the rating column
            // to the card's end edge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(text = host.pseudo, color = GarneraColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    if (host.verified) {
                        GarneraBadge("✓", type = BadgeType.VERIFIED)
                    }
                }
                // kinkRoleLabel is called without a gender, so the gender-neutral label is always
                // used here. A null city displays as "Paris".
                Text(
                    text = "${kinkRoleLabel(host.kinkRole)} · ${host.city ?: "Paris"}",
                    color = GarneraColors.textSecondary,
                    fontSize = 13.sp,
                )
                // When bio is null nothing is drawn; otherwise it is capped at two lines.
                host.bio?.let {
                    Text(
                        text = it,
                        color = GarneraColors.textDisabled,
                        fontSize = 12.sp,
                        maxLines = 2,
                    )
                }
            }
            // A rating of 0.0 or less hides the star column. "%.1f" rounds to one decimal using
            // the default locale, so 4.26 shows as "4.3", or "4,3" under a French locale.
            if (host.rating > 0.0) {
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                    Text(text = "★", color = GarneraColors.warning, fontSize = 14.sp)
                    Text(
                        text = "%.1f".format(host.rating),
                        color = GarneraColors.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * The when has no else branch, so it compiles only while these four branches cover every KinkRole;
 * a new role needs a branch here. A null or any other gender gives the neutral form, e.g. DOM with
 * null gives "Cadrant·e". VANILLA_CURIOUS ignores gender entirely.
 */
internal fun kinkRoleLabel(role: KinkRole, gender: Gender? = null): String = when (role) {
    KinkRole.DOM -> when (gender) {
        Gender.HOMME -> "Dominateur"
        Gender.FEMME -> "Dominatrice"
        else -> "Cadrant·e"
    }
    KinkRole.SUB -> when (gender) {
        Gender.HOMME -> "Soumis"
        Gender.FEMME -> "Soumise"
        else -> "Explorateur·trice"
    }
    KinkRole.SWITCH -> when (gender) {
        Gender.HOMME -> "Polyvalent"
        Gender.FEMME -> "Polyvalente"
        else -> "Polyvalent·e"
    }
    KinkRole.VANILLA_CURIOUS -> "Decouverte"
}
