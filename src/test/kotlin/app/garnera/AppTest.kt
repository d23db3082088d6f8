package app.garnera

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStandIn
import stubs.BackendStub

/**
 * Runs the real app as the launcher starts it (MainActivity, GarneraApplication from the manifest)
 * against stubs/'s backend on 127.0.0.1, and drives it as a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(action: String = Intent.ACTION_MAIN): ActivityScenario<MainActivity> {
        val intent = Intent(action).setClassName(ApplicationProvider.getApplicationContext(), MainActivity::class.java.name)
        if (action == Intent.ACTION_MAIN) intent.addCategory(Intent.CATEGORY_LAUNCHER)
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        compose.waitForIdle()
    }

    fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    companion object {
        lateinit var backend: BackendStub

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AndroidKeyStoreStandIn.install()
            backend = BackendStub().start()
            System.setProperty("garnera.baseUrl", backend.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
