/*
 * Shows one of three fixed welcome pages at a time, chosen by a saved page index. The page dots
 * and the "Suivant" button only change that index. The two account buttons are drawn on every page
 * and pass control straight to the caller's callbacks. Nothing is reported back to the caller
 * about which page was reached.
 */
package app.garnera.ui.features.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraSecondaryButton

/**
 * The order here sets the dot order and which page counts as last. Only the first page sets
 * accent, so the other pages draw no accent line. A new entry gets its own dot with no other
 * change, because the dots loop over pages.indices.
 */
private val pages = listOf(
    OnboardingPage(
        emoji = "🔐",
        title = "Bienvenue sur Garnera",
        description = "Des rencontres encadrees entre adultes, sur invitation.",
        bullets = listOf("Profils verifies", "Identite masquee jusqu'a la session"),
        accent = "Reserve aux 18+",
    ),
    OnboardingPage(
        emoji = "🤝",
        title = "Le consentement d'abord",
        description = "Avant chaque session, vous fixez ensemble pratiques, limites et safe word.",
        bullets = listOf("Formulaire signe par les deux", "Retrait possible a tout moment"),
    ),
    OnboardingPage(
        emoji = "🆘",
        title = "Ta securite, toujours",
        description = "Pendant la session, check-in regulier et bouton SOS.",
        bullets = listOf("Alerte SOS avec position", "Buddy de securite prevenu par SMS"),
    ),
)

/** Welcome pages, then the two ways in: create an account or log in. */
@Composable
fun OnboardingWelcomeScreen(
    onCreateAccount: () -> Unit,
    onLogin: () -> Unit,
) {
    // rememberSaveable keeps the page across rotation and process recreation. The index stays
    // within 0..pages.lastIndex because it is only set from pages.indices or incremented while
    // below lastIndex, so pages[index] below cannot go out of range.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .systemBarsPadding()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // weight(1f) gives this column all the height left after the dots and buttons. The page
        // content is centred in that space while the controls stay at the bottom.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(page.emoji, fontSize = 64.sp)
            Text(page.title, color = GarneraColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(page.description, color = GarneraColors.textSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
            page.bullets.forEach { Text("• $it", color = GarneraColors.textPrimary, fontSize = 14.sp) }
            // The accent line is drawn only when accent is non-null.
            page.accent?.let { Text(it, color = GarneraColors.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // There is one dot per page. The current dot is 10dp and uses the primary colour, the
            // others are 8dp and use the card colour. Tapping a dot jumps straight to that page,
            // forward or back.
            pages.indices.forEach { i ->
                Box(
                    Modifier
                        .size(if (i == index) 10.dp else 8.dp)
                        .clip(CircleShape)
                        .background(if (i == index) GarneraColors.primary else GarneraColors.card)
                        .clickable { index = i },
                )
            }
        }
        // On the last page (index 2 of 3) the button is hidden, so index++ can never step past
        // lastIndex.
        if (index < pages.lastIndex) {
            TextButton(onClick = { index++ }) { Text("Suivant", color = GarneraColors.accent) }
        }
        // Both entry buttons show on every page, so the welcome pages can be skipped at any point.
        GarneraButton(text = "Creer un compte", onClick = onCreateAccount, modifier = Modifier.fillMaxWidth())
        GarneraSecondaryButton(text = "Se connecter", onClick = onLogin, modifier = Modifier.fillMaxWidth())
    }
}
