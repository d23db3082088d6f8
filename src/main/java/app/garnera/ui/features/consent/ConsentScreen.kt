/*
 * Edits and signs the consent form of one booking. The screen asks ConsentViewModel to load the
 * form for bookingId, renders every field from its uiState and sends each edit back through the
 * view model's setters. Save and the two sign buttons pass bookingId again. Signing runs
 * signAsGuest or signAsHost in a composition-scoped coroutine with the current FragmentActivity.
 * The signed flags of the loaded form decide which sign buttons remain.
 */
package app.garnera.ui.features.consent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput
import app.garnera.ui.designsystem.GarneraSecondaryButton
import app.garnera.ui.designsystem.SkeletonList
import kotlinx.coroutines.launch

/** Activites proposees ; celles deja enregistrees sur le formulaire s'y ajoutent. */
private val CONSENT_ACTIVITIES = listOf(
    "Massage",
    "Caresses",
    "Baisers",
    "Bandeau sur les yeux",
    "Liens legers",
    "Fessee",
    "Jeu de role",
    "Domination verbale",
)

/**
 * Formulaire de consentement d'une reservation : activites, limites, safe word, notes et
 * verification finale ; enregistrement puis signature (guest ou host) par biometrie.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConsentScreen(
    bookingId: String,
    onBack: () -> Unit,
    viewModel: ConsentViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The cast gives null when the context is not a FragmentActivity, and that null is passed on
    // to the sign helpers as is.
    val activity = LocalContext.current as? FragmentActivity
    // Coroutines started from this scope are cancelled when the screen leaves composition, which
    // ends any signing in progress.
    val scope = rememberCoroutineScope()

    // Loads once when the screen enters composition, and again whenever bookingId changes.
    LaunchedEffect(bookingId) { viewModel.load(bookingId) }

    Scaffold(
        containerColor = GarneraColors.background,
        topBar = {
            TopAppBar(
                title = { Text("Consentement") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
    ) { padding ->
        val form = state.form
        // While loading, the skeleton replaces the whole form, including the error banner.
        if (state.isLoading) {
            SkeletonList(count = 4, modifier = Modifier.padding(padding).padding(16.dp))
        } else Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            state.error?.let { GarneraErrorBanner(message = it) }

            // The list joins the fixed activities with those already in the state, and distinct
            // keeps the first order. With activities [Massage, Chant] it shows the eight fixed
            // entries, then Chant, with Massage and Chant checked. Unchecking a custom entry such
            // as Chant removes it from the list, since it appears only while it is in
            // state.activities. The checkbox value is ignored, and each tap calls toggleActivity.
            SectionTitle("Activites acceptees")
            (CONSENT_ACTIVITIES + state.activities).distinct().forEach { item ->
                CheckRow(item, item in state.activities) { viewModel.toggleActivity(item) }
            }

            SectionTitle("Mes limites")
            // Limits are listed as strings and removed by value through removeLimit.
            state.limits.forEach { limit ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(limit, color = GarneraColors.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { viewModel.removeLimit(limit) }) {
                        Text("Retirer", color = GarneraColors.error)
                    }
                }
            }
            // New limits are typed into newLimit and added only when Ajouter is tapped.
            Row(verticalAlignment = Alignment.CenterVertically) {
                GarneraInput(
                    value = state.newLimit,
                    onValueChange = viewModel::setNewLimit,
                    label = "Nouvelle limite",
                    modifier = Modifier.weight(1f),
                )
                // addLimit takes no argument, so the pending text must already be in the view
                // model through setNewLimit.
                TextButton(onClick = { viewModel.addLimit() }) {
                    Text("Ajouter", color = GarneraColors.primary)
                }
            }

            // The safe word is a plain field with no validation on this screen.
            GarneraInput(
                value = state.safeWord,
                onValueChange = viewModel::setSafeWord,
                label = "Safe word",
                modifier = Modifier.fillMaxWidth(),
            )
            // Notes accepts several lines, unlike the other inputs here.
            GarneraInput(
                value = state.notes,
                onValueChange = viewModel::setNotes,
                label = "Notes (optionnel)",
                singleLine = false,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
            // setFinalCheck receives the checkbox's new Boolean directly, unlike the activity
            // rows.
            CheckRow("J'ai lu et compris", state.finalCheck, viewModel::setFinalCheck)

            // Saving is separate from signing. Like both sign buttons, it is disabled while
            // isSaving is true.
            GarneraSecondaryButton(
                text = "Enregistrer",
                onClick = { viewModel.save(bookingId) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSaving,
            )

            // form may be null, for example before loading succeeds, and both lines then read non
            // signe.
            SectionTitle("Signatures")
            Text(
                "Guest : " + if (form?.signedByGuest == true) "signe ✓" else "non signe",
                color = GarneraColors.textSecondary,
                fontSize = 13.sp,
            )
            Text(
                "Host : " + if (form?.signedByHost == true) "signe ✓" else "non signe",
                color = GarneraColors.textSecondary,
                fontSize = 13.sp,
            )
            // Each sign button shows only until its flag is true, so a null form shows both
            // buttons.
            if (form?.signedByGuest != true) {
                GarneraButton(
                    text = "Signer (guest)",
                    onClick = { scope.launch { signAsGuest(activity, viewModel, bookingId) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isSaving,
                    isLoading = state.isSaving,
                )
            }
            if (form?.signedByHost != true) {
                GarneraButton(
                    text = "Signer (host)",
                    onClick = { scope.launch { signAsHost(activity, viewModel, bookingId) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isSaving,
                    isLoading = state.isSaving,
                )
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = GarneraColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Only the checkbox reacts to taps; the label beside it is plain text.
 */
@Composable
private fun CheckRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = GarneraColors.primary),
        )
        Text(label, color = GarneraColors.textPrimary, fontSize = 14.sp)
    }
}
