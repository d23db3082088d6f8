/*
 * Renders a form for rating a booked session: five stars, an optional comment, a recommend
 * checkbox, a submit button and a skip link. Every input reads its value from the view model's UI
 * state and sends each change back through a setter, so the view model owns what the screen shows.
 * Submitting passes the booking id to the view model. When the state's submitted flag becomes
 * true, the screen leaves by calling the same back callback used by the arrow and the skip link.
 */
package app.garnera.ui.features.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner

@Composable
fun ReviewScreen(
    bookingId: String,
    onBack: () -> Unit,
    viewModel: ReviewViewModel = hiltViewModel(),
) {
    // Delegating with by makes each state read below recompose on new values, and collection
    // pauses while the lifecycle is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on submitted, so the effect reruns only when the flag changes. It also runs on first
    // composition, so a state that is already submitted sends the user back at once.
    LaunchedEffect(state.submitted) {
        if (state.submitted) onBack()
    }

    // The Scaffold's padding is applied to the Column so the form is not drawn under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Votre avis") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Retour",
                            tint = GarneraColors.textPrimary,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // With spacedBy(20.dp) on the Column, this adds 8 dp and then a 20 dp gap before the
            // title, so 28 dp sit below the bar.
            Spacer(Modifier.height(8.dp))

            Text(
                text = "Comment s'est passee la session ?",
                color = GarneraColors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )

            // Etoiles
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Stars from 1 up to the current rating are filled and the rest are outlined. A
                // rating of 3 fills stars 1 to 3, and a rating of 0 leaves all five outlined.
                for (star in 1..5) {
                    // Each button's lambda captures its own loop value, so tapping the fourth star
                    // calls setRating(4).
                    IconButton(onClick = { viewModel.setRating(star) }) {
                        Icon(
                            if (star <= state.rating) Icons.Filled.Star else Icons.Outlined.Star,
                            contentDescription = "Note $star",
                            tint = GarneraColors.primary,
                            modifier = Modifier.size(36.dp),
                        )
                    }
                }
            }

            // The field is controlled: typed text only appears after setBody updates state.body
            // and the screen recomposes.
            OutlinedTextField(
                value = state.body,
                onValueChange = { viewModel.setBody(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                label = { Text("Votre commentaire (optionnel)") },
                placeholder = { Text("Qu'avez-vous appris ? Efficacité ? Sujet firestarting ?") },
                maxLines = 8,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = GarneraColors.inputBg,
                    unfocusedContainerColor = GarneraColors.inputBg,
                    focusedBorderColor = GarneraColors.borderFocus,
                    unfocusedBorderColor = GarneraColors.inputBorder,
                ),
            )
            // Shows the body length against 500, so a 42-character comment reads 42/500.
            Text(
                text = "${state.body.length}/500",
                modifier = Modifier.align(Alignment.End),
                color = GarneraColors.textDisabled,
                fontSize = 11.sp,
            )

            // Case recommandation
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Like the text field, the box flips only once setRecommend has changed
                // state.recommend.
                Checkbox(
                    checked = state.recommend,
                    onCheckedChange = { viewModel.setRecommend(it) },
                    colors = CheckboxDefaults.colors(checkedColor = GarneraColors.primary),
                )
                Text(
                    "Je recommande ce host",
                    color = GarneraColors.textPrimary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }

            // The banner is composed only while state.error is non-null.
            state.error?.let { GarneraErrorBanner(message = it) }

            // The loading look follows state.isSubmitting, and the booking id passed to the screen
            // goes to submit.
            GarneraButton(
                text = "Envoyer mon avis",
                onClick = { viewModel.submit(bookingId) },
                modifier = Modifier.fillMaxWidth(),
                isLoading = state.isSubmitting,
            )

            // Leaves through onBack without calling submit, the same exit as the top bar's arrow.
            TextButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) { Text("Passer pour cette fois", color = GarneraColors.textMuted) }
        }
    }
}
