/*
 * Shared set-up for session, dead-man and SOS tests. It seeds a ready booking through the backend
 * API: register both parties, book, accept, fill consent, sign both sides. It then drives the
 * client's UI into a live session and waits until WorkManager has settled. Some helpers send
 * requests with java.net.http, for calls that AppTest.api cannot make or whose reply is not in its
 * envelope. WorkManager helpers run the main looper by hand through pumpUntil, because Robolectric
 * runs its callbacks only when that looper is idled. SessionTest clears WorkManager's statics
 * before each test so every test gets the instance of its own application.
 */
package app.garnera.session

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.garnera.AppTest
import app.garnera.data.AppPrefs
import app.garnera.shared.util.DateFormatter
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CompletableFuture
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.time.Duration.Companion.minutes
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * AppTest whose each test gets the WorkManager of its own application: WorkManager keeps its
 * instance in statics that outlive Robolectric's per-test application, and would otherwise run the
 * app's workers in a former test's application. Forgetting it lets GarneraApplication's
 * Configuration.Provider set it up again.
 */
abstract class SessionTest : AppTest() {
    @Before
    fun forgetWorkManager() = listOf("sDefaultInstance", "sDelegatedInstance").forEach {
        // Sets both static fields of WorkManagerImpl to null by reflection. If the library renames
        // them, getDeclaredField throws and every test fails in set-up.
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
}

/** A client and a host, registered on the backend (set-up), with the tokens the other party uses. */
class Party(val clientEmail: String, val client: String, val host: String, val hostId: String)

/**
 * The host's id comes from /users/me because a booking names its host by id, while register
 * returns only a token.
 */
fun AppTest.party(tag: String): Party {
    val host = register("$tag-host@example.org", "PRESTATAIRE")
    val hostId = api("GET", "/users/me", token = host)!!.jsonObject["id"]!!.jsonPrimitive.content
    return Party("$tag@example.org", register("$tag@example.org"), host, hostId)
}

/** The client books the host [inMinutes] from now; returns the booking id and its time. */
fun AppTest.book(p: Party, inMinutes: Int): Pair<String, Instant> {
    // Rounds down to the minute, then adds one minute. For example, now + 5 min = 12:03:40 gives
    // 12:04:00, so the booking starts 4 to 5 minutes ahead on a whole minute, matching the card's
    // date line.
    val at = Instant.fromEpochSeconds((Clock.System.now() + inMinutes.minutes).epochSeconds / 60 * 60 + 60)
    val b = api("POST", "/bookings", """{"prestataireId":"${p.hostId}","categoryId":"seance","scheduledAt":"$at","durationHours":1}""", p.client)!!
    return b.jsonObject["id"]!!.jsonPrimitive.content to at
}

/** The date line of a booking's card in the Sessions tab. */
fun cardText(at: Instant) = DateFormatter.dateTimeFR(at)

fun AppTest.accept(p: Party, id: String) = api("POST", "/bookings/$id/accept", token = p.host)

fun AppTest.fillConsent(p: Party, id: String, safeWord: String = "rouge") =
    api("POST", "/consent/bookings/$id/consent", """{"activities":["Massage"],"limits":["Photos"],"safeWord":"$safeWord"}""", p.client)

/** The user's data export (not wrapped in the envelope that AppTest.api reads). */
fun export(token: String): JsonObject {
    // The body is parsed whole. A non-JSON reply makes parseToJsonElement throw, and the result
    // must be a JSON object.
    val request = HttpRequest.newBuilder(URI("${AppTest.backend.baseUrl}/users/me/data-export")).header("Authorization", "Bearer $token").build()
    return Json.parseToJsonElement(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).jsonObject
}

/** Signs one side of the consent (PATCH, which AppTest.api's connection cannot send). */
fun AppTest.sign(p: Party, id: String, asHost: Boolean) {
    // The body marks which side signs: host true and guest false for the host, the reverse for the
    // client. Each side signs with its own token.
    val request = HttpRequest.newBuilder(URI("${AppTest.backend.baseUrl}/consent/bookings/$id/consent/sign"))
        .method("PATCH", HttpRequest.BodyPublishers.ofString("""{"host":$asHost,"guest":${!asHost}}"""))
        .header("Content-Type", "application/json").header("Authorization", "Bearer ${if (asHost) p.host else p.client}").build()
    // Any status other than 200 throws IllegalStateException and ends the test.
    check(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200)
}

/**
 * Gives null only when the booking has no such key.
 */
fun AppTest.field(p: Party, id: String, name: String): String? =
    api("GET", "/bookings/$id", token = p.client)!!.jsonObject[name]?.jsonPrimitive?.content

/** An accepted booking 5 minutes ahead whose consent both sides signed. */
fun AppTest.readyBooking(p: Party, safeWord: String = "rouge"): Pair<String, Instant> {
    // These steps follow the order of the backend flow: booked, accepted, consent filled, then
    // both signatures.
    val b = book(p, 5)
    accept(p, b.first)
    fillConsent(p, b.first, safeWord)
    sign(p, b.first, asHost = true)
    sign(p, b.first, asHost = false)
    return b
}

/** Signed in as the client, from the Sessions tab, opens the booking's detail. */
fun AppTest.openDetail(email: String, at: Instant, tab: String? = null) {
    logIn(email)
    click("Sessions")
    tab?.let { click(it) }
    click(cardText(at))
    waitForText("Prestataire")
}

/** Signed in as the client (who allowed SMS and location), starts the session of a ready booking from its detail. */
fun AppTest.startSession(p: Party, at: Instant) {
    // Permissions are granted before the session starts, so the session's SMS and location use
    // meets no prompt.
    shadowOf(ApplicationProvider.getApplicationContext<Application>())
        .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION)
    openDetail(p.clientEmail, at)
    tap("Commencer la session")
    waitForText("Session en cours")
    // The app stores the active booking id when the session starts. If it is missing, `!!` fails
    // here.
    deadManSettled(prefs().activeBookingId!!)
}

/** Waits for the dead-man work of [id] to have made the run it makes as soon as it is scheduled. */
fun deadManSettled(id: String) = pumpUntil {
    // work() throws while no dead-man work exists yet, and runCatching turns that into false so
    // pumping continues. A next run more than a minute away means the immediate first run is done.
    runCatching { work("dead_man_$id").run { state == WorkInfo.State.ENQUEUED && nextScheduleTimeMillis > System.currentTimeMillis() + 60_000 } }
        .getOrDefault(false)
}

fun prefs() = AppPrefs(ApplicationProvider.getApplicationContext())

/** Taps a text that may lie below the fold of a scrolling screen. */
fun AppTest.tap(text: String) {
    waitForText(text)
    // useUnmergedTree finds text inside merged nodes such as buttons. The first match is scrolled
    // into view and clicked.
    compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performScrollTo().performClick()
    compose.waitForIdle()
}

/** Does [action], then puts the user's finger on the fingerprint prompt it opens. */
fun AppTest.withFingerprint(action: () -> Unit) {
    // The earlier prompt is kept so that only a prompt opened by the action is accepted.
    val before = ShadowBiometricPrompt.getCurrentPrompt()
    action()
    compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt().let { it != null && it !== before } }
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    compose.waitForIdle()
}

/** Runs the main looper (and so WorkManager's callbacks) until [done], for up to 10 s. */
fun pumpUntil(done: () -> Boolean) {
    // The 10 s deadline is on the wall clock. Each round idles the main looper, then sleeps 20 ms
    // so background threads can progress.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun work(uniqueName: String): WorkInfo =
    WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork(uniqueName).get().single()

/** The input the app scheduled its work with. */
fun scheduledInput(info: WorkInfo): Data = CompletableFuture.supplyAsync {
    WorkManagerImpl.getInstance(ApplicationProvider.getApplicationContext()).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!.input
}.get()

/** Runs one of the app's workers now, through WorkManager and the app's worker factory, to its end. */
fun runWorker(worker: Class<out ListenableWorker>, input: Data) {
    val manager = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
    // A one-off request of the same worker class, separate from the app's own unique work. Its
    // input names the booking the worker acts on.
    val request = OneTimeWorkRequest.Builder(worker).setInputData(input).build()
    manager.enqueue(request)
    pumpUntil { manager.getWorkInfoById(request.id).get()!!.state.isFinished }
    // A failed or cancelled worker fails the test with the worker's class name.
    check(manager.getWorkInfoById(request.id).get()!!.state == WorkInfo.State.SUCCEEDED) { "${worker.simpleName} failed" }
}
