/*
 * Tests of the profile tab: its links and logout, the retry after a failed load, the host-only
 * statistics link, and editing the profile with a new photo. The photo test answers the system
 * image picker itself through Robolectric's shadow of the activity, then checks the avatar on the
 * backend before saving.
 */
package app.garnera.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import app.garnera.AppTest
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Bitmap encode and decode real pixels, which the photo test needs to
 * write its PNG and have the app scale it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : AppTest() {
    @Test
    fun profileTabShowsTheUserAndItsLinksThenLogsOut() {
        register("pia@example.org", firstName = "Pia")
        logIn("pia@example.org")
        click("Profil")
        waitForText("@pia test")
        waitForText("Client")
        // A client account sees no statistics link, unlike a host.
        assertFalse("Mes statistiques" in texts())
        tap("Ajouter un buddy de securite")
        waitForText("Mes buddies")
        tapIcon("Retour")
        tap("Editer le profil")
        waitForText("Pseudo")
        tapIcon("Retour")
        tap("Parametres et RGPD")
        waitForText("Zone danger")
        tapIcon("Retour")
        tap("Se deconnecter")
        unlock()
        waitForText("Se connecter")
        // Waits up to 5 s for the stored token to be cleared after the logout.
        compose.waitUntil(5_000) { storedToken() == null }
    }

    @Test
    fun aFailedLoadsErrorGoesOnceTheRetryLoads() = throughRelay { relay ->
        register("rita@example.org", firstName = "Rita")
        logIn("rita@example.org")
        // The relay is cut before the profile tab first loads, so the load fails and shows the
        // retry button.
        relay.down = true
        click("Profil")
        waitForText("Reessayer")
        relay.down = false
        click("Reessayer")
        waitForText("@rita test")
        // The retry button must be gone once the profile has loaded.
        assertFalse("Reessayer" in texts())
    }

    @Test
    fun hostSeesStatisticsLink() {
        register("hugo@example.org", "PRESTATAIRE")
        logIn("hugo@example.org")
        click("Profil")
        waitForText("Host")
        tap("Mes statistiques")
        waitForText("Statistiques")
    }

    @Test
    fun editedProfileAndPhotoAreSavedAndShown() {
        val token = register("eva@example.org", firstName = "Eva")
        logIn("eva@example.org")
        click("Profil")
        tap("Editer le profil")
        type("Pseudo", "Evangeline Martin")
        type("Bio", "Curieuse et bienveillante")
        type("Ville", "Lyon")
        tap("Polyvalent·e")

        // The photo picker hands back a 600x400 picture.
        val picture = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "photo.png")
        // Written to the cache directory at full PNG quality; the picker result points to this
        // file.
        picture.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tapIcon("Ajouter une photo")
        // Drains the activities started for a result until it reaches the image picker;
        // generateSequence stops at null, so first throws if no picker was launched.
        scenario.onActivity { activity ->
            val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_PICK_IMAGES }
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Photo de profil")).fetchSemanticsNodes().isNotEmpty() }
        val avatar = api("GET", "/users/me", token = token)!!.jsonObject["avatarUrl"]!!.jsonPrimitive.content
        // The avatar reaches the backend as a JPEG data URL as soon as it is picked, before the
        // profile is saved.
        assertTrue(avatar.startsWith("data:image/jpeg;base64,"))
        val image = ImageIO.read(Base64.getDecoder().decode(avatar.substringAfter(",")).inputStream())
        // Scaled to a width of 256 with the ratio kept: 400 × 256 / 600 = 170.67, which comes out
        // as 170.
        assertTrue(image.width == 256 && image.height == 170)

        tapIcon("Enregistrer")
        waitForText("Profil enregistre")
        // The pseudo shows as a lower-case handle with an @ prefix.
        waitForText("@evangeline martin")
        waitForText("Curieuse et bienveillante")
        waitForText("Lyon")
        waitForText("Polyvalent·e")
    }
}
