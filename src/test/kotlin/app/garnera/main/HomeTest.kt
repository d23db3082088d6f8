/*
 * Tests the home screen and the bottom tabs through the UI. The tests check each tab's landmark
 * text, the upcoming sessions and hosts shown on Accueil, pull-to-refresh after a new booking
 * arrives, the banner for a session accepted for today, and the quick-action tiles.
 */
package app.garnera.main

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.garnera.AppTest
import java.time.LocalDate
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertFalse
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun tabsShowTheirScreens() {
        register("tabs@home.org")
        logIn("tabs@home.org")
        tab("Explorer")
        waitForText("Rechercher un host")
        tab("Sessions")
        waitForText("A venir")
        tab("Messages")
        waitForText("Rechercher un pseudo")
        tab("Profil")
        waitForText("Editer le profil")
        tab("Accueil")
        waitForText("Bonjour")
    }

    @Test
    fun homeShowsSessionsAndHostsAndOpensThem() {
        val me = host("soleil@home.org", "Soleil")
        host("etoile@home.org", "Etoile")
        // A client books this host, so the host's home shows a pending session.
        book(register("client1@home.org"), me)
        logIn("soleil@home.org")
        see("Prochaines sessions")
        tap("En attente")
        waitForText("Prestataire")
        tapIcon("Retour")
        tap("Etoile")
        waitForText("@Etoile")
    }

    @Test
    fun emptyHomeShowsNewSessionAfterPull() {
        val me = host("lune@home.org", "Lune")
        logIn("lune@home.org")
        see("Aucune session a venir")
        see("Aucune activite recente")
        book(register("client2@home.org"), me)
        // Finds the vertically scrollable list, scrolls it to the top, and swipes down to refresh.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(0).performTouchInput { swipeDown() }
        see("Prochaines sessions")
    }

    @Test
    fun todaysAcceptedSessionShowsItsBanner() = at18h { zone ->
        val me = host("aube@home.org", "Aube")
        // A session at 21:00 today in the zone given by at18h, which is the hour the banner must
        // show.
        val at = LocalDate.now(zone.toZoneId()).atTime(21, 0).atZone(zone.toZoneId()).toInstant()
        val id = api("POST", "/bookings", """{"prestataireId":"${userId(me)}","categoryId":"svc_seance","scheduledAt":"$at","durationHours":1}""",
            register("client3@home.org"))!!.jsonObject["id"]!!.jsonPrimitive.content
        logIn("aube@home.org")
        see("Prochaines sessions")
        // No banner is shown while the booking is still pending.
        assertFalse(texts().any { it.startsWith("Session aujourd'hui") })
        api("POST", "/bookings/$id/accept", token = me)
        // Leaving the tab and coming back reloads home with the accepted status.
        tab("Sessions")
        tab("Accueil")
        see("Session aujourd'hui a 21h00")
    }

    @Test
    fun quickActionsOpenTheirScreens() {
        register("tiles@home.org")
        logIn("tiles@home.org")
        // The tile, not the tab of the same name.
        see("Consentement")
        compose.onNode(hasText("Messages") and isSelectable().not()).performClick()
        waitForText("Rechercher un pseudo")
        tab("Accueil")
        tap("Consentement")
        waitForText("Mes consentements")
    }
}
