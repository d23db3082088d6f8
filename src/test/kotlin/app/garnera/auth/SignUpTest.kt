/*
 * Walks through sign-up, the three GDPR consents and the six-step profile wizard. It checks along
 * the way that invalid input keeps the user on the same step or disables its button. Before the
 * wizard starts, the username is claimed by another account over HTTP, so that the taken-name
 * error can be reached.
 */
package app.garnera.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.garnera.AppTest
import app.garnera.gates.tap
import app.garnera.gates.type
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Test

/** Issue 6: sign up, the GDPR consents and the profile wizard, from the welcome screen. */
class SignUpTest : AppTest() {
    /**
     * Passes the family gate and the lock, then opens the sign-up form from the welcome screen.
     */
    private fun openSignup() {
        enterFamilyCode()
        unlock()
        tap("Creer un compte")
    }

    @Test
    fun signUpGiveConsentsCompleteProfileReachMain() {
        // java.net.http is used because HttpURLConnection rejects PATCH as a request method; the
        // response body is discarded.
        val other = register("pris@example.org")
        // The other user takes "@pris" (HttpURLConnection knows no PATCH).
        java.net.http.HttpClient.newHttpClient().send(
            java.net.http.HttpRequest.newBuilder(java.net.URI(backend.baseUrl + "/users/me"))
                .method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString("""{"username":"@pris"}"""))
                .header("Authorization", "Bearer $other").header("Content-Type", "application/json").build(),
            java.net.http.HttpResponse.BodyHandlers.discarding(),
        )
        openSignup()
        type("Prenom", "Chloe")
        type("Nom", "Martin")
        type("Email", "chloe@example.org")
        type("Telephone (+33 ou 06/07...)", "06 12 34 56 78")
        // A short password keeps "Creer le compte" disabled, and the full password enables it.
        type("Mot de passe", "secret")
        compose.onNodeWithText("Creer le compte").assertIsNotEnabled()
        type("Mot de passe", PASSWORD)
        compose.onNodeWithText("Creer le compte").assertIsEnabled()
        type("Code d'invitation (ex: GARNERA-FAMILY-2026)", FAMILY_CODE)
        // Picks the provider role, which the profile later shows as "Host".
        tap("Prestataire")
        tap("Creer le compte")

        waitForText("Consentements & RGPD")
        // "Continuer" stays disabled until all three consents are ticked.
        compose.onNodeWithText("Continuer").assertIsNotEnabled()
        (0..2).forEach { compose.onAllNodes(isToggleable())[it].performScrollTo().performClick() }
        tap("Continuer")

        waitForText("Choisis ton pseudo")
        type("Nom d'utilisateur", "@pris")
        tap("Suivant")
        waitForText("Ce nom d'utilisateur est deja pris")
        type("Nom d'utilisateur", "@chloe")
        tap("Suivant")
        // A birth date 17 years before today, written as digits in day-month-year order.
        val minor = LocalDate.now().minusYears(17).format(DateTimeFormatter.ofPattern("ddMMyyyy"))
        type("Date de naissance", minor)
        waitForText("Reserve aux 18+ (Art. L3342-1)")
        tap("Suivant")
        // The under-18 date is refused, so "Suivant" leaves the wizard on step 2 of 6.
        waitForText("Etape 2 / 6")
        type("Date de naissance", "15031990")
        tap("Suivant")
        type("Bio (facultatif)", "Calme et curieuse.")
        tap("Suivant")
        tap("Bisexuel·le")
        tap("Femme")
        tap("Suivant")
        tap("Dominatrice")
        tap("Sensoriel")
        tap("Suivant")
        type("Nouvelle limite", "Pas de photos")
        tap("Ajouter")
        // The added limit appears as a chip: its text, two spaces and a remove mark.
        waitForText("Pas de photos  ✕")
        tap("Terminer")

        waitForText("Accueil")
        tap("Profil")
        // The account's role, username and the saved profile.
        listOf("Host", "Dominatrice", "Calme et curieuse.").forEach { waitForText(it) }
        // The username is matched as a substring because the profile shows it inside a longer
        // text.
        waitForText("@chloe", substring = true)
    }

    @Test
    fun signUpShowsEachInvalidFieldUnderIt() {
        openSignup()
        type("Email", "chloe@")
        type("Telephone (+33 ou 06/07...)", "01 23 45 67 89")
        type("Mot de passe", PASSWORD)
        tap("Creer le compte")
        // Each message sits under its own field: the empty names, the malformed email, the
        // landline number and the missing invitation code.
        listOf("Prenom requis", "Nom requis", "Format email invalide", "Numero mobile FR (06 ou 07)", "Code d'invitation requis")
            .forEach { waitForText(it) }
    }
}
