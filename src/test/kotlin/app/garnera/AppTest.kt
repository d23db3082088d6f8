/*
 * Provides the base for the UI tests. A class-wide BackendStub is started once per test class, and
 * each test launches MainActivity through a Compose rule that has no activity of its own. Helpers
 * then drive the screens by their visible text, and api/register set up server-side state directly
 * over HTTP. The expected order is: launch (directly or through enterFamilyCode) before any
 * compose query, unlock when the lock prompt shows, then navigate. The texts() dump is attached to
 * timeout failures so that a failed wait shows what was actually on screen.
 */
package app.garnera

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.AndroidKeyStoreStandIn
import stubs.BackendStub

/**
 * Runs the real app as the launcher starts it (MainActivity, GarneraApplication from the manifest)
 * against stubs/'s backend on 127.0.0.1, and drives it as a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule starts no activity itself, so compose queries find nothing until launch() has
     * started MainActivity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set only by launch(); reading it before a launch throws, and a second launch replaces it.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * ACTION_MAIN plus CATEGORY_LAUNCHER reproduces the launcher's intent; any other action is
     * sent explicitly to MainActivity without a category.
     */
    fun launch(action: String = Intent.ACTION_MAIN): ActivityScenario<MainActivity> {
        val intent = Intent(action).setClassName(ApplicationProvider.getApplicationContext(), MainActivity::class.java.name)
        if (action == Intent.ACTION_MAIN) intent.addCategory(Intent.CATEGORY_LAUNCHER)
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    /**
     * Polls the unmerged tree, so text inside merged nodes such as buttons is found too;
     * substring=true matches part of a text.
     */
    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        try {
            compose.waitUntil(timeoutMs) {
                compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            // A timeout becomes an AssertionError that lists every on-screen text, which makes it
            // clear what the screen showed instead.
            throw AssertionError("\"$text\" not shown; on screen: ${texts()}", e)
        }
    }

    fun click(text: String) {
        waitForText(text)
        // Clicks the first match, because one text can appear on several nodes, for example a
        // screen title and its button.
        compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        compose.waitForIdle()
    }

    /** The family gate, as a user passes it. */
    fun enterFamilyCode(code: String = FAMILY_CODE) {
        launch()
        waitForText("Code famille")
        compose.onNodeWithText("Code famille").performTextInput(code)
        click("Valider")
    }

    /** The lock: the fingerprint sensor is Robolectric's; the user's finger is accepted. */
    fun unlock() {
        // Waits for the lock screen's text and then for a live prompt, because authenticating
        // succeeds only once a prompt session exists.
        waitForText("Authentification en cours...")
        compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForIdle()
    }

    /** Logs in through the login screen, from the start. */
    fun logIn(email: String, password: String = PASSWORD) {
        enterFamilyCode()
        unlock()
        click("Se connecter")
        waitForText("Mot de passe")
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Mot de passe").performTextInput(password)
        // Scrolled to: while the notification snackbar shows, the form has less room.
        compose.onAllNodesWithText("Se connecter")[0].performScrollTo().performClick()
        // Reaching the home tab is the proof that the login succeeded.
        waitForText("Accueil")
    }

    /** Calls stubs/'s backend directly (set-up by another user); returns the envelope's data. */
    fun api(method: String, path: String, body: String? = null, token: String? = null): JsonElement? {
        // Goes around the app: requests go straight to the stub's base URL, optionally with a
        // bearer token.
        val conn = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        // For codes of 400 and above the body is read from errorStream, because reading
        // inputStream would throw; the body then goes into the check message.
        val text = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().readText()
        check(conn.responseCode < 400) { "$method $path: ${conn.responseCode} $text" }
        // The backend wraps every response in an envelope, and only its "data" member is returned;
        // it is null when that member is absent.
        return Json.parseToJsonElement(text).jsonObject["data"]
    }

    /** Registers an account on the backend; returns its access token. */
    fun register(email: String, role: String = "CLIENT", firstName: String = email.substringBefore('@')): String =
        api("POST", "/auth/register", """{"email":"$email","password":"$PASSWORD","firstName":"$firstName","lastName":"Test","phone":"+33612345678","role":"$role"}""")!!
            .jsonObject["accessToken"]!!.jsonPrimitive.content

    /**
     * Flattens each node's list of text parts into one list, taken from the unmerged tree so that
     * each label shows up separately.
     */
    fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    companion object {
        const val FAMILY_CODE = "GARNERA-FAMILY-2026"
        const val PASSWORD = "Secret-Pass-2026!"
        /**
         * Shared by every test in the class; it is assigned in startBackend and read by api() and
         * the subclasses.
         */
        lateinit var backend: BackendStub

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs before the backend starts and before any test launches the app.
            AndroidKeyStoreStandIn.install()
            backend = BackendStub().start()
            // The stub's URL is published as a system property before any activity starts.
            System.setProperty("garnera.baseUrl", backend.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
