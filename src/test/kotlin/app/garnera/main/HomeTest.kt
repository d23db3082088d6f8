package app.garnera.main

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.garnera.AppTest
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
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(0).performTouchInput { swipeDown() }
        see("Prochaines sessions")
    }
}
