/*
 * Shows the user's buddy links in two lists, outgoing and incoming, with an email field to invite
 * a new one. The typed email lives in the screen, and every button calls into BuddyViewModel. The
 * view model's uiState decides what renders: messages first, then a skeleton while loading,
 * otherwise both sections. All action buttons share actionInFlight, so only one action can be
 * started at a time from this screen.
 */
package app.garnera.ui.features.buddies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.BuddyStatus
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraDangerButton
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput
import app.garnera.ui.designsystem.GarneraSecondaryButton
import app.garnera.ui.designsystem.SkeletonList

/**
 * Mes buddies de securite : invitations envoyees et recues, inviter par e-mail, accepter,
 * refuser, retirer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuddyScreen(
    onBack: () -> Unit,
    viewModel: BuddyViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the half-typed address across configuration changes, which a plain
    // remember would lose.
    var email by rememberSaveable { mutableStateOf("") }
    // The field empties once an action succeeds, so an invalid address stays editable.
    LaunchedEffect(state.successMessage) { if (state.successMessage != null) email = "" }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mes buddies", color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The description gives screen readers a label for the back action.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = GarneraColors.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background)
            )
        },
        containerColor = GarneraColors.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The explanation is its own list item so it scrolls with the content.
            item {
                Text(
                    "Tes buddies sont prevenus si tu declenches un SOS ou manques un check-out.",
                    color = GarneraColors.textSecondary,
                    fontSize = 13.sp
                )
            }
            item {
                GarneraInput(
                    value = email,
                    onValueChange = { email = it },
                    label = "E-mail du buddy",
                    placeholder = "prenom@exemple.fr",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                )
            }
            // Needs a non-blank address and no running action. invite checks the format and shows
            // its message in the error banner.
            item {
                GarneraButton(
                    text = "Inviter",
                    onClick = { viewModel.invite(email) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = email.isNotBlank() && !state.actionInFlight,
                    isLoading = state.actionInFlight
                )
            }
            // Messages are added before the loading check, so they stay visible while the list
            // reloads.
            state.successMessage?.let { msg ->
                item { Text(msg, color = GarneraColors.success, fontSize = 13.sp) }
            }
            // Retry reloads the whole list, and dismiss clears both the error and any success
            // message.
            state.error?.let { err ->
                item { GarneraErrorBanner(message = err, onRetry = viewModel::load, onDismiss = viewModel::dismissMessages) }
            }
            // return@LazyColumn leaves the item builder early, so during a load only the skeleton
            // follows the messages and neither section is built.
            if (state.isLoading) {
                item { SkeletonList(count = 3) }
                return@LazyColumn
            }

            item { SectionTitle("Mes buddies") }
            // The placeholder is added before items, so an empty list shows only the placeholder
            // under its title.
            if (state.list.outgoing.isEmpty()) item { EmptyLine("Aucun buddy pour l'instant.") }
            // Keys are prefixed per list so that the same id in both lists still gives LazyColumn
            // distinct keys. For example, id 7 becomes out_7 and in_7.
            items(state.list.outgoing, key = { "out_${it.id}" }) { b ->
                BuddyRow(name = b.buddy.firstName, status = b.status) {
                    // Outgoing links always offer removal, whatever their status.
                    GarneraDangerButton(text = "Retirer", onClick = { viewModel.remove(b.id) }, enabled = !state.actionInFlight)
                }
            }

            item { SectionTitle("Invitations recues") }
            if (state.list.incoming.isEmpty()) item { EmptyLine("Aucune invitation recue.") }
            items(state.list.incoming, key = { "in_${it.id}" }) { b ->
                BuddyRow(name = b.from.firstName, status = b.status) {
                    // Pending incoming invitations can be accepted or declined, and active ones
                    // removed. Declined or removed ones show their status with no buttons.
                    if (b.status == BuddyStatus.PENDING) {
                        GarneraButton(text = "Accepter", onClick = { viewModel.accept(b.id) }, enabled = !state.actionInFlight)
                        GarneraSecondaryButton(text = "Refuser", onClick = { viewModel.decline(b.id) }, enabled = !state.actionInFlight)
                    } else if (b.status == BuddyStatus.ACTIVE) {
                        GarneraDangerButton(text = "Retirer", onClick = { viewModel.remove(b.id) }, enabled = !state.actionInFlight)
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = GarneraColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Placeholder shown under a section title when that section's list is empty.
 */
@Composable
private fun EmptyLine(text: String) {
    Text(text, color = GarneraColors.textSecondary, fontSize = 13.sp)
}

/** One buddy: first name and status, then the actions the caller passes. */
@Composable
private fun BuddyRow(name: String, status: BuddyStatus, actions: @Composable () -> Unit) {
    GarneraCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the name take the spare width, which pushes the status label to
                // the right edge.
                Text(name, color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                Text(statusLabel(status), color = GarneraColors.textSecondary, fontSize = 12.sp)
            }
            // The caller's actions are laid out in a row with 8 dp gaps, and an empty lambda
            // leaves the row blank.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { actions() }
        }
    }
}

/**
 * An expression-bodied when over the enum must cover every status, so a new BuddyStatus will not
 * compile until it gets a label here.
 */
private fun statusLabel(status: BuddyStatus): String = when (status) {
    BuddyStatus.PENDING -> "En attente"
    BuddyStatus.ACTIVE -> "Actif"
    BuddyStatus.DECLINED -> "Refuse"
    BuddyStatus.REMOVED -> "Retire"
}
