/*
 * Shared helpers for the profile tests: screen helpers that scroll lazy lists, tap and type;
 * readers of the app's stored prefs and token; backend calls for a user's id, a data export and a
 * fully completed booking; and a relay between the app and the backend stub. throughRelay points
 * the garnera.baseUrl property at a Relay for one block and restores it afterwards. While the app
 * runs, the test sets the relay's down, delayMs and slow fields and reads pending to know when
 * every forwarded request has been answered.
 */
package app.garnera.profile

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.garnera.AppTest
import app.garnera.data.AppPrefs
import app.garnera.di.EncryptedTokenStore
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Instant
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Waits for [text], scrolling lazy lists to it: their rows off screen are not composed. */
fun AppTest.see(text: String, substring: Boolean = false) {
    val end = System.currentTimeMillis() + 10_000
    // Loops while the text is missing and the 10 s deadline has not passed. Each pass asks every
    // list that can scroll to a node to scroll to a match, ignoring those that hold none, then
    // sleeps 50 ms and waits for idle.
    while (compose.onAllNodesWithText(text, substring, true).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < end) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasText(text, substring)) } }
        Thread.sleep(50)
        compose.waitForIdle()
    }
    // Ends with waitForText and a 1 s wait, whether the loop found the text or ran out of time.
    waitForText(text, substring, 1_000)
}

/** Taps [text], scrolled into view first. */
fun AppTest.tap(text: String, substring: Boolean = false) {
    see(text, substring)
    // Uses the same substring rule as the wait, so a partial label is tapped at its first match;
    // performScrollTo is wrapped because it throws outside a scrollable parent.
    val node = compose.onAllNodesWithText(text, substring, useUnmergedTree = true)[0]
    runCatching { node.performScrollTo() }
    node.performClick()
    compose.waitForIdle()
}

/** Taps the icon button described as [description] (e.g. "Retour"). */
fun AppTest.tapIcon(description: String) {
    compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
    // Takes the first icon with the description, so duplicates do not make the click fail.
    val node = compose.onAllNodes(hasContentDescription(description))[0]
    runCatching { node.performScrollTo() }
    node.performClick()
    compose.waitForIdle()
}

/** Types [value] into the field labelled [label], replacing what it holds. */
fun AppTest.type(label: String, value: String) {
    waitForText(label)
    // The field is found by its label text, which must match exactly one node;
    // performTextReplacement swaps the whole content.
    val node = compose.onNodeWithText(label)
    runCatching { node.performScrollTo() }
    node.performTextReplacement(value)
    compose.waitForIdle()
}

/** The app's own preferences, as the app stores them. */
fun prefs() = AppPrefs(ApplicationProvider.getApplicationContext())

/** The access token the app keeps, null once signed out. */
fun storedToken() = EncryptedTokenStore(ApplicationProvider.getApplicationContext()).read()

/** The user id behind [token]. */
fun AppTest.userId(token: String) = api("GET", "/users/me", token = token)!!.jsonObject["id"]!!.jsonPrimitive.content

/** The user's data export as the backend serves it (the document itself, without envelope). */
fun dataExport(token: String) = HttpClient.newHttpClient().send(
    HttpRequest.newBuilder(URI("${AppTest.backend.baseUrl}/users/me/data-export")).header("Authorization", "Bearer $token").build(),
    HttpResponse.BodyHandlers.ofString(),
).body().let { Json.parseToJsonElement(it).jsonObject }

/**
 * A booking run to its end by both parties on the backend: the client books, the host accepts,
 * both sign the consent, the host checks in and completes. Returns the booking id.
 */
fun AppTest.completedBooking(clientToken: String, hostToken: String): String {
    // Scheduled two minutes from now; check-in and completion follow at once, without waiting for
    // that time.
    val at = Instant.now().plusSeconds(120)
    val id = api("POST", "/bookings", """{"prestataireId":"${userId(hostToken)}","categoryId":"svc_seance","scheduledAt":"$at","durationHours":1}""",
        clientToken)!!.jsonObject["id"]!!.jsonPrimitive.content
    api("POST", "/bookings/$id/accept", token = hostToken)
    // The host records the consent terms before either side signs them.
    api("POST", "/consent/bookings/$id/consent", """{"activities":["massage"],"limits":[],"safeWord":"rouge"}""", hostToken)
    // Each side signs with its own token and a body naming its role, host first; any status but
    // 200 throws IllegalStateException.
    listOf("host" to hostToken, "guest" to clientToken).forEach { (side, token) ->
        // HttpURLConnection, under api(), has no PATCH.
        val sign = HttpRequest.newBuilder(URI("${AppTest.backend.baseUrl}/consent/bookings/$id/consent/sign"))
            .method("PATCH", HttpRequest.BodyPublishers.ofString("""{"$side":true}""")).header("Authorization", "Bearer $token").build()
        check(HttpClient.newHttpClient().send(sign, HttpResponse.BodyHandlers.discarding()).statusCode() == 200)
    }
    api("POST", "/bookings/$id/checkin", token = hostToken)
    api("POST", "/bookings/$id/complete", token = hostToken)
    return id
}

/**
 * Runs [block] with the app talking to the backend through a relay that the test can cut, as when
 * the network drops. Call before the app starts.
 */
fun AppTest.throughRelay(block: (Relay) -> Unit) {
    // The relay forwards to the backend's address as it stands now, so a later swap of the stub is
    // not followed.
    val relay = Relay(AppTest.backend.baseUrl)
    // Only code that reads the property after this line goes through the relay, hence the rule to
    // call this before the app starts.
    System.setProperty("garnera.baseUrl", relay.baseUrl)
    try {
        block(relay)
    } finally {
        // finally restores the backend's address and stops the relay even when the block fails.
        System.setProperty("garnera.baseUrl", AppTest.backend.baseUrl)
        relay.stop()
    }
}

/**
 * Forwards every request to stubs/'s backend, each on its own thread; while [down], closes the
 * connection unanswered. Answers [delayMs] late, and 1.5 s late those whose address holds [slow];
 * [pending] counts the requests not answered yet.
 */
class Relay(target: String) {
    /**
     * Volatile because handler threads read these fields while the test thread writes them.
     */
    @Volatile var down = false
    @Volatile var delayMs = 0L
    @Volatile var slow: String? = null
    /**
     * Incremented before forwarding and decremented in finally, so it also returns to zero when
     * the forward throws.
     */
    val pending = AtomicInteger()
    /**
     * Scheme, host and port of the target. When target holds /api/, origin is everything before
     * it; otherwise it is the whole target, since substringBefore returns the string when the
     * delimiter is missing.
     */
    private val origin = target.substringBefore("/api/")
    private val http = HttpClient.newHttpClient()
    /**
     * Bound to the loopback address on port 0, so the system picks a free port.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
        // Each exchange runs on a pool thread; while down, it is closed before pending is
        // incremented, so refused requests are never counted.
        createContext("/") { ex ->
            if (down) return@createContext ex.close()
            pending.incrementAndGet()
            try {
                // The incoming path already carries the /api/ part, so origin plus requestURI
                // rebuilds the backend URL.
                val req = HttpRequest.newBuilder(URI(origin + ex.requestURI))
                    .method(ex.requestMethod, HttpRequest.BodyPublishers.ofByteArray(ex.requestBody.readBytes()))
                    .header("Content-Type", "application/json")
                // Only Authorization is copied from the incoming headers and Content-Type is
                // always sent as JSON; other headers are not forwarded.
                ex.requestHeaders.getFirst("Authorization")?.let { req.header("Authorization", it) }
                val res = http.send(req.build(), HttpResponse.BodyHandlers.ofByteArray())
                // The delay comes after the backend has answered and before the reply goes back,
                // so the change is already made while the app still waits and pending stays above
                // zero.
                Thread.sleep(if (slow?.let { it in ex.requestURI.toString() } == true) 1_500 else delayMs)
                ex.responseHeaders.set("Content-Type", "application/json")
                ex.sendResponseHeaders(res.statusCode(), res.body().size.toLong())
                ex.responseBody.use { it.write(res.body()) }
            } finally {
                pending.decrementAndGet()
            }
        }
        // A cached pool gives each exchange its own thread, so a delayed request does not hold up
        // others.
        executor = Executors.newCachedThreadPool()
        start()
    }
    /**
     * The relay's own address followed by whatever the target held after origin: a target of
     * origin plus /api/v1 yields the relay address plus /api/v1.
     */
    val baseUrl = "http://127.0.0.1:${server.address.port}" + target.removePrefix(origin)

    fun stop() = server.stop(0)
}
