/*
 * Renders the body of a host profile as one lazy-list item: name and verified mark, host and
 * kink-role badges, rating and city, a collapsible bio, booking and message buttons, the host's
 * services, and an "Avis" heading. Profile data comes only from host. The one piece of UI state
 * read here is bioExpanded from state, which both the bio text and BioToggleLabel read. The bio
 * toggle calls viewModel.toggleBio, and the two buttons forward to onBook and onMessage. Nothing
 * in this function changes state itself.
 */
package app.garnera.ui.features.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.KinkRole
import app.garnera.ui.designsystem.GarneraBadge
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraSecondaryButton
import app.garnera.ui.designsystem.BadgeType
import app.garnera.ui.features.services.ServiceCardContent

/**
 * Contenu principal du profil hôte dans le LazyColumn de HostProfileScreen
 */
@Composable
internal fun LazyItemScope.HostProfileItemContent(
    host: HostProfile,
    viewModel: HostProfileViewModel,
    state: State<HostProfileUiState>,
    onBook: () -> Unit,
    onMessage: (String) -> Unit,
    hostId: String,
) {
            // Root column; spacedBy(12.dp) puts 12dp between every direct child, including each
            // service card and spacer added further down.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // ── Nom ───────────────────────────────────────────────────────
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The elvis operator falls back to pseudo only when displayName is null, so an
                    // empty displayName renders as a bare "@". weight(1f) makes the name take the
                    // leftover width, which pushes the verified icon to the row's right edge.
                    Text(
                        text = "@${host.displayName ?: host.pseudo}",
                        color = GarneraColors.textPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // The icon is omitted entirely when the host is not verified, so the name
                    // keeps the full row width.
                    if (host.verified) {
                        Icon(
                            imageVector = Icons.Filled.Verified,
                            contentDescription = "Verifie",
                            tint = GarneraColors.primary,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                }

                // Badges : role host + role kink
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Badge role "Host"
                    GarneraBadge("Host", BadgeType.HOST)
                    // Badge role kink (Dom / Sub / Switch / Curieux)
                    val kinkType = when (host.kinkRole) {
                        // The when is used as an expression with no else branch, so any new
                        // KinkRole value must get a BadgeType mapping here before this compiles.
                        KinkRole.DOM -> BadgeType.DOM
                        KinkRole.SUB -> BadgeType.SUB
                        KinkRole.SWITCH -> BadgeType.SWITCH
                        KinkRole.VANILLA_CURIOUS -> BadgeType.CURIOUS
                    }
                    GarneraBadge(kinkRoleLabel(host.kinkRole, null), kinkType)
                }

                // ── Note + Ville ──────────────────────────────────────────────
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Note
                    if (host.rating > 0) {
                        // A rating of 0 or below hides the whole block, the review count included.
                        // This means an unrated host shows neither stars nor "(0)".
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Star,
                                contentDescription = null,
                                tint = GarneraColors.warning,
                                modifier = Modifier.size(16.dp),
                            )
                            Spacer(Modifier.width(2.dp))
                            // "%.1f" uses the default locale and rounds to one decimal, e.g. 4.25
                            // becomes "4.3", or "4,3" under a French locale.
                            Text(
                                text = "%.1f".format(host.rating),
                                color = GarneraColors.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The leading space separates the count from the rating, e.g. "4.3
                            // (12)".
                            Text(
                                text = " (${host.reviewCount})",
                                color = GarneraColors.textSecondary,
                                fontSize = 13.sp,
                            )
                        }
                    }

                    // Ville
                    host.city?.let { city ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The city row only exists when city is non-null, so the rating can
                            // sit alone in this row.
                            Icon(
                                imageVector = Icons.Filled.LocationOn,
                                contentDescription = null,
                                tint = GarneraColors.textSecondary,
                                modifier = Modifier.size(14.dp),
                            )
                            Text(
                                text = city,
                                color = GarneraColors.textSecondary,
                                fontSize = 13.sp,
                            )
                        }
                    }
                }

                // ── Bio ───────────────────────────────────────────────────────
                host.bio?.let { bio ->
                    Column {
                        // Int.MAX_VALUE removes the line limit once the bio is expanded;
                        // collapsed, the text is clamped to 3 lines.
                        Text(
                            text = bio,
                            color = GarneraColors.textPrimary,
                            fontSize = 14.sp,
                            lineHeight = 20.sp,
                            maxLines = if (state.value.bioExpanded) Int.MAX_VALUE else 3,
                        )
                        // The toggle appears only for bios over 120 characters. The check counts
                        // characters, not rendered lines.
                        if (bio.length > 120) {
                            // Remembering the method reference keyed on viewModel gives TextButton
                            // the same onClick instance across recompositions, unless the view
                            // model changes.
                            val onToggleBio = remember(viewModel) { viewModel::toggleBio }
                            TextButton(
                                onClick = onToggleBio,
                                contentPadding = PaddingValues(0.dp),
                            ) {
                                // The label reads the same bioExpanded flag as maxLines above, so
                                // the wording always matches whether the text is clamped.
                                BioToggleLabel(state)
                            }
                        }
                    }
                }

                // ── Boutons action ────────────────────────────────────────────
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // onBook is passed through unchanged and gets no arguments; the caller decides
                    // what to book.
                    GarneraButton(
                        text = "Reserver",
                        onClick = onBook,
                        modifier = Modifier.weight(1f),
                    )
                    // The lambda is rebuilt only when onMessage or hostId change. It sends the
                    // hostId parameter, not a field of host.
                    val onMessageClick = remember(onMessage, hostId) { { onMessage(hostId) } }
                    GarneraSecondaryButton(
                        text = "Message",
                        onClick = onMessageClick,
                        modifier = Modifier.weight(1f),
                    )
                }

                // ── Services ──────────────────────────────────────────────────
                if (host.services.isNotEmpty()) {
                    // The divider and "Prestations" heading are emitted only when there is at
                    // least one service.
                    HorizontalDivider(color = GarneraColors.inputBorder)
                    Text(
                        text = "Prestations",
                        color = GarneraColors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Each card and its spacer are separate children of the outer column. The gap
                    // between two cards is therefore 12 + 8 + 12 = 32dp, and a trailing 8dp spacer
                    // follows the last card.
                    host.services.forEach { service ->
                        GarneraCard(modifier = Modifier.fillMaxWidth()) {
                            // A ServiceCardContent is built per service and its Content is called
                            // with that object as receiver inside the card.
                            with(ServiceCardContent(service = service)) { Content() }
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                }

                // ── Avis ───────────────────────────────────────────────────────
                HorizontalDivider(color = GarneraColors.inputBorder)
                // The "Avis" heading is always shown, even with no services. No review entries are
                // drawn by this function.
                Text(
                    text = "Avis",
                    color = GarneraColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
}

/** Libelle du bouton qui deplie ou replie la bio. */
@Composable
private fun BioToggleLabel(state: State<HostProfileUiState>) {
    // The label reads bioExpanded from state itself, so it shows "Voir moins" while expanded and
    // "Voir plus" while collapsed.
    Text(
        text = if (state.value.bioExpanded) "Voir moins" else "Voir plus",
        color = GarneraColors.primary,
        fontSize = 13.sp,
    )
}
