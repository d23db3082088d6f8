/*
 * Helpers that the UI tests call to seed data on the backend and to drive the Compose screen. The
 * setup helpers (host, patch, userId, book) call AppTest.backend over HTTP, acting as the user
 * behind a given token. The screen helpers wait on the semantics tree, act, then wait for idle, so
 * the next step sees a settled screen. pass moves the Robolectric main looper's clock, backendDown
 * swaps the shared backend stub, and at18h sets the default time zone for the length of one block.
 */
package app.garnera.main

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.garnera.AppTest
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.shadows.ShadowLooper
import stubs.BackendStub

/** A host: a PRESTATAIRE account that filled in its profile itself. Returns its token. */
fun AppTest.host(email: String, pseudo: String, kinkRole: String = "SWITCH", bio: String = "Bio de $pseudo"): String =
    register(email, "PRESTATAIRE", pseudo).also { patch("/users/me", """{"city":"Lyon","kinkRole":"$kinkRole","bio":"$bio"}""", it) }

/** PATCH on the backend as [token]'s user (AppTest.api's HttpURLConnection knows no PATCH). */
fun patch(path: String, body: String, token: String) {
    // Built with java.net.http so the PATCH method can be set; the bearer token makes the change
    // apply to that token's own user.
    val request = HttpRequest.newBuilder(URI(AppTest.backend.baseUrl + path)).header("Authorization", "Bearer $token")
        .header("Content-Type", "application/json").method("PATCH", HttpRequest.BodyPublishers.ofString(body)).build()
    // Any status other than 200 throws IllegalStateException with the message PATCH and the path,
    // so a failed setup stops the test at once.
    check(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200) { "PATCH $path" }
}

/**
 * Reads the id field of the user behind the token; a null body or a missing id throws through the
 * !! operators.
 */
fun AppTest.userId(token: String): String = api("GET", "/users/me", token = token)!!.jsonObject["id"]!!.jsonPrimitive.content

/** The client [clientToken] books the host [hostToken] for tomorrow; returns the booking id. */
fun AppTest.book(clientToken: String, hostToken: String): String = api("POST", "/bookings",
    """{"prestataireId":"${userId(hostToken)}","categoryId":"svc_seance","scheduledAt":"${Instant.now().plus(1, ChronoUnit.DAYS)}","durationHours":1}""",
    clientToken)!!.jsonObject["id"]!!.jsonPrimitive.content

/** Taps a tab of the bottom bar. */
fun AppTest.tab(label: String) {
    // Only selectable nodes count, so a title or text that shares the tab's label is not taken for
    // the tab; waits up to 10 s for one to exist.
    compose.waitUntil(10_000) { compose.onAllNodes(hasText(label) and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
    compose.onAllNodes(hasText(label) and isSelectable())[0].performClick()
    compose.waitForIdle()
}

/** Waits for the text, scrolling the screen's vertical list down to it (a lazy list composes only what shows). */
fun AppTest.see(text: String, substring: Boolean = false) {
    // Matches the vertically scrollable container: a node with a scroll action and a vertical
    // scroll axis range, which leaves horizontal rows out.
    val list = hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    val end = System.currentTimeMillis() + 10_000
    // Loops until some node in the unmerged tree shows the text; each pass tries to scroll the
    // first such list to it, then sleeps 50 ms and waits for idle so newly composed rows enter the
    // tree.
    while (compose.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
        // Once the 10 s deadline has passed, each pass also calls waitForText with a zero wait.
        if (System.currentTimeMillis() > end) waitForText(text, substring, 0)
        // runCatching absorbs the failure when there is no list or the list holds no matching
        // item.
        runCatching { compose.onAllNodes(list)[0].performScrollToNode(hasText(text, substring)) }
        Thread.sleep(50)
        compose.waitForIdle()
    }
}

/** Brings the text into view, then taps it. */
fun AppTest.tap(text: String) {
    see(text)
    // Takes the first match in the unmerged tree; performScrollTo is wrapped because it throws for
    // a node with no scrollable parent.
    val node = compose.onAllNodesWithText(text, useUnmergedTree = true)[0]
    runCatching { node.performScrollTo() }
    node.performClick()
    compose.waitForIdle()
}

fun AppTest.tapIcon(description: String) {
    compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
    // onNodeWithContentDescription needs exactly one match, so two icons with the same description
    // make this click fail.
    compose.onNodeWithContentDescription(description).performClick()
    compose.waitForIdle()
}

/** Replaces the text of the screen's one text field. */
fun AppTest.type(text: String) {
    // hasSetTextAction must match exactly one node, so this works only on screens with a single
    // editable field; clearing first turns the input into a replacement rather than an append.
    compose.onNode(hasSetTextAction()).performTextClearance()
    compose.onNode(hasSetTextAction()).performTextInput(text)
    compose.waitForIdle()
}

/**
 * Checks the unmerged tree, so text inside merged nodes also counts; throws after 10 s if any
 * match remains.
 */
fun AppTest.waitGone(matcher: SemanticsMatcher) =
    compose.waitUntil(10_000) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

/** Lets time pass on the main thread's clock, where the view models' delays run. */
fun AppTest.pass(seconds: Long) {
    // Runs the tasks queued on the main looper across this span of simulated time, so posted
    // delays fire without real waiting.
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    compose.waitForIdle()
}

/** Stops the backend under the running app; the next tests of the class get a fresh one. */
fun AppTest.backendDown() {
    // The old stub is stopped first, so the running app's calls to its address fail to connect;
    // the new stub and the property serve whatever reads garnera.baseUrl later.
    AppTest.backend.stop()
    AppTest.backend = BackendStub().start()
    System.setProperty("garnera.baseUrl", AppTest.backend.baseUrl)
}

/** Runs [block] in a time zone where it is now between 18:00 and 19:00 (the booking slots are fixed hours). */
fun <T> at18h(block: (TimeZone) -> T): T {
    val saved = TimeZone.getDefault()
    // Whole-hour offset that turns the current UTC hour into 18, kept in -12..11. At 10 h UTC,
    // floorMod(18 - 10 + 12, 24) - 12 = 8, giving UTC+8. At 2 h UTC, floorMod(28, 24) - 12 = -8,
    // giving UTC-8 and 18 h on the day before. The minutes stay those of UTC.
    val offset = Math.floorMod(18 - LocalTime.now(ZoneOffset.UTC).hour + 12, 24) - 12
    val zone = TimeZone.getTimeZone(ZoneOffset.ofHours(offset))
    TimeZone.setDefault(zone)
    // The saved zone is restored in finally, even when block throws, so later tests see the
    // original default.
    try { return block(zone) } finally { TimeZone.setDefault(saved) }
}
