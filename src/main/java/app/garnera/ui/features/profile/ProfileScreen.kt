/*
 * Renders the signed-in user's profile page in Compose. Every value comes from ProfileViewModel's
 * uiState, and the screen asks the view model to load once when it enters composition. While
 * isLoading is true only a skeleton shows. Otherwise the screen shows an optional error banner,
 * then the header, bio, city and buddy banner when a user is present, then the navigation rows and
 * logout button, which appear even when user is null. Several fields prefer the value held in
 * uiState and fall back to the user object, and navigation is handed back to the caller through
 * lambdas. The private StatCard and ProfileNavRow helpers give the stat tiles and menu rows a
 * shared look.
 */
package app.garnera.ui.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.models.UserRole
import app.garnera.ui.designsystem.GarneraAvatar
import app.garnera.ui.designsystem.GarneraBadge
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraSecondaryButton
import app.garnera.ui.designsystem.SkeletonBox
import app.garnera.ui.designsystem.BadgeType
import app.garnera.ui.features.explore.kinkRoleLabel

// ─── Écran ────────────────────────────────────────────────────────────────────

@Composable
fun ProfileScreen(
    onOpenSettings:     () -> Unit,
    onOpenEditProfile:  () -> Unit,
    onOpenAnalytics:    () -> Unit = {},
    onOpenBuddies:      () -> Unit = {},
    onLoggedOut:        () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting when the lifecycle drops below STARTED. Through
    // `by` delegation, each read of uiState in this composable subscribes it to the next emitted
    // state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so load runs when ProfileScreen enters composition and again only if it
    // leaves and re-enters, not on every recomposition. The error banner's retry calls the same
    // method.
    LaunchedEffect(Unit) { viewModel.load() }

    // One scrolling column holds both branches, and they exclude each other, so the error banner
    // and content never appear while isLoading is true.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .verticalScroll(rememberScrollState()),
    ) {
        if (uiState.isLoading) {
            // The placeholder copies the header's shape: an 80dp square matching the avatar size,
            // then two bars at 50% and 70% of the width standing in for the handle and badge rows.
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    SkeletonBox(modifier = Modifier.size(80.dp))
                    Spacer(Modifier.width(16.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        SkeletonBox(modifier = Modifier.fillMaxWidth(0.5f), height = 20.dp)
                        SkeletonBox(modifier = Modifier.fillMaxWidth(0.7f), height = 16.dp)
                    }
                }
            }
        } else {
            // ── Erreur ─────────────────────────────────────────────────────
            uiState.error?.let {
                // The banner sits above the header and still appears when user is null, in which
                // case only the navigation rows and logout button follow it.
                GarneraErrorBanner(message = it, onRetry = viewModel::load, modifier = Modifier.padding(16.dp))
            }

            // A local val lets the compiler smart-cast user to non-null inside the header block
            // below, while the statistics row check further down reads it with a safe call.
            val user = uiState.user

            // ── Header profil ─────────────────────────────────────────────────
            if (user != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(GarneraColors.surface)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Row(
                        verticalAlignment     = Alignment.CenterVertically,
                    ) {
                        // The avatar receives the raw pseudo alongside avatarUrl, whereas the
                        // handle text below shows a lowercased form.
                        GarneraAvatar(user.pseudo, user.avatarUrl, size = 80.dp)
                        Spacer(Modifier.width(16.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The handle is lowercased and prefixed with @ only for display; a
                                // pseudo of "Alex" renders as "@alex".
                                Text(
                                    text       = "@${user.pseudo.lowercase()}",
                                    color      = GarneraColors.textPrimary,
                                    fontSize   = 20.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                if (user.isVerified) {
                                    GarneraBadge("✓", BadgeType.VERIFIED)
                                }
                            }
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Roles other than PRESTATAIRE and CLIENT get the label "Membre".
                                // The label and the badge type come from two separate when blocks,
                                // so changing the role mapping means editing both.
                                val roleLabel = when (user.role) {
                                    UserRole.PRESTATAIRE -> "Host"
                                    UserRole.CLIENT      -> "Client"
                                    else                 -> "Membre"
                                }
                                val roleType = when (user.role) {
                                    UserRole.PRESTATAIRE -> BadgeType.HOST
                                    UserRole.CLIENT      -> BadgeType.GUEST
                                    else                 -> BadgeType.HOST
                                }
                                GarneraBadge(roleLabel, roleType)

                                // ── Badge kink_role ───────────────────────────
                                val effectiveKinkRole = uiState.kinkRole ?: user.kinkRole
                                // effectiveKinkRole takes uiState.kinkRole when it is non-null and
                                // otherwise user.kinkRole, so a role held in state overrides the
                                // user's own. If both are null, no kink badge is drawn.
                                if (effectiveKinkRole != null) {
                                    // This when has no else and is used as a value, so it compiles
                                    // only while it covers every KinkRole constant; adding a
                                    // constant breaks the build here until it is mapped.
                                    val kinkBadgeType = when (effectiveKinkRole) {
                                        KinkRole.DOM              -> BadgeType.DOM
                                        KinkRole.SUB              -> BadgeType.SUB
                                        KinkRole.SWITCH           -> BadgeType.SWITCH
                                        KinkRole.VANILLA_CURIOUS  -> BadgeType.CURIOUS
                                    }
                                    // kinkRoleLabel receives uiState.gender alongside the role for
                                    // the badge text, while the badge type depends on the role
                                    // alone.
                                    GarneraBadge(kinkRoleLabel(effectiveKinkRole, uiState.gender), kinkBadgeType)
                                }

                                // ── Badge gender (optionnel) ──────────────────
                                val genderLabel = when (uiState.gender) {
                                    // NON_PRECISE and null both yield null, so no gender badge
                                    // appears when gender is unset or declared as not specified.
                                    // Listing every constant keeps the when exhaustive without an
                                    // else.
                                    Gender.FEMME       -> "Femme"
                                    Gender.HOMME       -> "Homme"
                                    Gender.NON_BINAIRE -> "Non-binaire"
                                    Gender.AUTRE       -> "Autre"
                                    Gender.NON_PRECISE, null -> null
                                }
                                if (genderLabel != null) {
                                    GarneraBadge(genderLabel, BadgeType.OPTIONAL)
                                }
                            }
                        }
                    }

                    // Joining and then trimming copes with an empty half: firstName "Jo" with
                    // lastName "" gives "Jo " and trims to "Jo". Two empty names give "", which
                    // skips the card.
                    val realName = "${user.firstName} ${user.lastName}".trim()
                    if (realName.isNotBlank()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(GarneraColors.card)
                                .padding(10.dp),
                            verticalAlignment     = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(14.dp), tint = GarneraColors.textSecondary)
                            Column {
                                Text("Mon identite reelle (visible uniquement pendant les sessions)", color = GarneraColors.textSecondary, fontSize = 11.sp)
                                Text(realName, color = GarneraColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    }

                    // ── Stats ─────────────────────────────────────────────────
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each tile has weight 1f, so the three share the row width equally after
                        // the two 8dp gaps. Values arrive as preformatted strings.
                        StatCard("Sessions", "0", Modifier.weight(1f))
                        StatCard("Avis", "0", Modifier.weight(1f))
                        StatCard("Note", "—", Modifier.weight(1f))
                    }
                }

                // The spacer separates the surface-coloured header block from the bio, which sits
                // on the screen background.
                Spacer(Modifier.height(8.dp))

                // ── Bio ───────────────────────────────────────────────────────────
                val displayBio = (uiState.bio ?: user.bio)?.takeIf { it.isNotBlank() }
                // The elvis runs before takeIf, so user.bio is used only when uiState.bio is null.
                // A uiState.bio of "  " becomes null after takeIf and hides the section, even if
                // user.bio has text.
                if (displayBio != null) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(displayBio, color = GarneraColors.textPrimary, fontSize = 14.sp, lineHeight = 20.sp)
                    }
                }

                // ── Ville ─────────────────────────────────────────────────────────
                val city = uiState.city?.takeIf { it.isNotBlank() }
                // City is read only from uiState, with no fallback to the user object, and a blank
                // value hides the row.
                if (city != null) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(14.dp), tint = GarneraColors.textSecondary)
                        Text(city, color = GarneraColors.textSecondary, fontSize = 13.sp)
                    }
                }

                // ── Bannière buddy de sécurité ────────────────────────────────────
                Column(modifier = Modifier.padding(16.dp)) {
                    // The banner opens the same onOpenBuddies target as the "Mes buddies de
                    // securite" row below. clip comes before background so the tint and ripple
                    // follow the rounded corners. clickable comes before padding, so the 12dp
                    // inner padding is also a tap target.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(GarneraColors.warning.copy(alpha = 0.12f))
                            .clickable(onClick = onOpenBuddies)
                            .padding(12.dp),
                        verticalAlignment     = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(
                            Icons.Filled.Warning,
                            contentDescription = null,
                            modifier           = Modifier.size(16.dp),
                            tint               = GarneraColors.warning,
                        )
                        Spacer(Modifier.width(8.dp))
                        // weight(1f) makes the text take the remaining width, which pushes the
                        // chevron to the end of the banner.
                        Text(
                            "Ajouter un buddy de securite",
                            modifier   = Modifier.weight(1f),
                            color      = GarneraColors.warning,
                            fontSize   = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowForwardIos,
                            contentDescription = null,
                            modifier           = Modifier.size(12.dp),
                            tint               = GarneraColors.warning,
                        )
                    }
                }
            }

            // ── Navigation ────────────────────────────────────────────────────
            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.3f))

            // These rows appear whether or not user is null, for instance after a failed load, so
            // editing, buddies, settings and logout stay reachable.
            ProfileNavRow(label = "Editer le profil", onClick = onOpenEditProfile)
            HorizontalDivider(
                modifier  = Modifier.padding(horizontal = 16.dp),
                color = GarneraColors.inputBorder.copy(alpha = 0.2f),
            )
            ProfileNavRow(label = "Mes buddies de securite", onClick = onOpenBuddies)
            HorizontalDivider(
                modifier  = Modifier.padding(horizontal = 16.dp),
                color = GarneraColors.inputBorder.copy(alpha = 0.2f),
            )

            // The safe call yields false when user is null, so the statistics row appears only for
            // a loaded PRESTATAIRE. Like every row, it brings its own inset divider so the spacing
            // stays even.
            if (user?.role == UserRole.PRESTATAIRE) {
                ProfileNavRow(label = "Mes statistiques", onClick = onOpenAnalytics)
                HorizontalDivider(
                    modifier  = Modifier.padding(horizontal = 16.dp),
                    color = GarneraColors.inputBorder.copy(alpha = 0.2f),
                )
            }
            ProfileNavRow(label = "Parametres et RGPD", onClick = onOpenSettings)
            HorizontalDivider(
                modifier  = Modifier.padding(horizontal = 16.dp),
                color = GarneraColors.inputBorder.copy(alpha = 0.2f),
            )

            Spacer(Modifier.height(16.dp))

            // remember, keyed on viewModel and onLoggedOut, keeps one lambda across recompositions
            // and rebuilds it only when either changes. The lambda calls logout on the view model
            // before invoking the caller's onLoggedOut.
            val onLogout = remember(viewModel, onLoggedOut) {
                { viewModel.logout(); onLoggedOut() }
            }
            GarneraSecondaryButton(
                text     = "Se deconnecter",
                onClick  = onLogout,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            )

            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Draws one stat tile with the value above its label. The caller's modifier starts the chain, so a
 * weight from the parent Row is applied before the clip, card background and 12dp padding.
 */
@Composable
private fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(GarneraColors.card)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(value, color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(label, color = GarneraColors.textSecondary, fontSize = 12.sp)
    }
}

// ─── Ligne de navigation ──────────────────────────────────────────────────────

@Composable
private fun ProfileNavRow(label: String, onClick: () -> Unit) {
    // clickable precedes padding, so the whole row, including its 16dp horizontal and 14dp
    // vertical padding, responds to taps. The label's weight pushes the chevron to the far end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            label,
            modifier   = Modifier.weight(1f),
            color      = GarneraColors.textPrimary,
            fontSize   = 15.sp,
        )
        // The chevron, like every icon in this file, has a null contentDescription, so screen
        // readers skip it and announce only the adjacent text.
        Icon(
            Icons.AutoMirrored.Filled.ArrowForwardIos,
            contentDescription = null,
            modifier           = Modifier.size(14.dp),
            tint               = GarneraColors.textSecondary,
        )
    }
}
