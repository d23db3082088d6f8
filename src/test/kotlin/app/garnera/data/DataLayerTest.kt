/*
 * Exercises the app's repositories end to end against the backend stub, each through a real
 * ApiClient. Device builds one complete data layer from SharedModule's providers. device()
 * registers an account on it and logs it in, and accepted() and inSession() drive a booking
 * through host acceptance, both consent signatures and check-in, so later tests start from a known
 * state. The first account of a test keeps its tokens in the app's own store and every further
 * account uses MemoryStore, so two users never overwrite each other's tokens. The last two tests
 * change the base URL through a system property to reach a failing local server, a closed port and
 * a stub whose tokens expire quickly.
 */
package app.garnera.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.garnera.AppTest
import app.garnera.di.GdprRepoModule
import app.garnera.di.SharedModule
import app.garnera.shared.api.ApiError
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.Booking
import app.garnera.shared.models.BookingStatus
import app.garnera.shared.models.BuddyStatus
import app.garnera.shared.models.CreateBookingRequest
import app.garnera.shared.models.CreateReportRequest
import app.garnera.shared.models.KinkRole
import app.garnera.shared.models.SignConsentRequest
import app.garnera.shared.models.SignupRequest
import app.garnera.shared.models.TipRequest
import app.garnera.shared.models.UpdateConsentRequest
import app.garnera.shared.models.User
import app.garnera.shared.models.UserRole
import app.garnera.shared.repository.AuthRepository
import app.garnera.shared.repository.ConsentCaseLabels
import app.garnera.shared.repository.ConsentVersionHashes
import app.garnera.shared.repository.EmptyBody
import app.garnera.shared.repository.GdprConsentEntry
import app.garnera.shared.repository.TokenStore
import app.garnera.shared.repository.UpdateProfileRequest
import com.sun.net.httpserver.HttpServer
import io.ktor.http.HttpMethod
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import javax.inject.Provider
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub

/**
 * The repositories against stubs/'s backend through the ApiClient that di/SharedModule builds, then
 * the errors the screens read (ApiError) and refresh-on-401.
 */
class DataLayerTest : AppTest() {

    /** One device's data layer, wired by SharedModule's providers; another user gets an in-memory token store. */
    private class Device(tokens: TokenStore? = null) {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        /**
         * With no store passed in, the app's persisted store from SharedModule is used, which lets
         * tests check what the app itself wrote and cleared.
         */
        val store = tokens ?: SharedModule.tokenStore(ctx)
        val bus = AuthEventBus()
        val prefs = AppPrefs(ctx)
        /**
         * auth is lateinit because the ApiClient needs a Provider of AuthRepository for
         * refresh-on-401, while AuthRepository needs the ApiClient. The Provider lambda reads auth
         * only when it is invoked, and the also block assigns auth before any request can run.
         */
        lateinit var auth: AuthRepository
        val api = SharedModule.apiClient(store, Provider { auth }, bus).also { auth = SharedModule.authRepo(it, store) }
        val bookings = SharedModule.bookingRepo(api)
        val profile = SharedModule.profileRepo(api)
        val messages = SharedModule.messageRepo(api)
        val consent = SharedModule.consentRepo(api)
        val services = SharedModule.serviceRepo(api)
        /**
         * Only the SOS repository receives prefs, which is how sos() can read back the escalation
         * stage and check-in time it writes.
         */
        val sos = SharedModule.sosRepo(api, prefs)
        val reports = SharedModule.reportRepo(api)
        val reviews = SharedModule.reviewRepo(api)
        val analytics = SharedModule.analyticsRepo(api)
        val buddies = SharedModule.buddyRepo(api)
        val gdpr = GdprRepoModule.gdprRepo(api)
        /**
         * Set by device() after login; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var user: User
    }

    /**
     * Holds access and refresh tokens in two fields only, so a second account in the same test
     * never touches the persisted tokens of the first.
     */
    private class MemoryStore : TokenStore {
        private var access: String? = null
        private var refresh: String? = null
        override fun write(token: String?) { access = token }
        override fun read() = access
        override fun writeRefresh(token: String?) { refresh = token }
        override fun readRefresh() = refresh
    }

    /** A registered account, logged in through AuthRepository; the first one of a test uses the app's token store. */
    private suspend fun device(email: String, role: String = "CLIENT", other: Boolean = false) = Device(if (other) MemoryStore() else null).apply {
        // register comes from AppTest. The following login through this device's AuthRepository
        // stores its tokens and returns the User whose id later helpers pass to the backend.
        register(email, role)
        user = auth.login(email, PASSWORD)
    }

    /** A Device whose ApiClient SharedModule builds for another base URL. */
    private fun deviceAt(url: String, tokens: TokenStore? = null): Device {
        // Points SharedModule at url only while the Device constructor runs, then puts the saved
        // value back in finally, so Devices created later in the test reach the default backend
        // again.
        val saved = System.getProperty("garnera.baseUrl")
        System.setProperty("garnera.baseUrl", url)
        return try { Device(tokens) } finally { System.setProperty("garnera.baseUrl", saved) }
    }

    /**
     * Runs block and returns what it throws when that is an E, and rethrows any other throwable
     * unchanged. The AssertionError raised when block completes is caught by the same catch and
     * rethrown by the cast. Because the function is inline, block may call the suspend functions
     * of the surrounding runBlocking.
     */
    private inline fun <reified E : Throwable> fails(block: () -> Unit): E =
        try {
            block()
            throw AssertionError("${E::class.simpleName} attendu")
        } catch (e: Throwable) {
            e as? E ?: throw e
        }

    /** A booking the host has accepted. */
    private suspend fun accepted(tag: String): Triple<Device, Device, Booking> {
        // The host gets a MemoryStore (other = true), so the client's tokens in the app store stay
        // valid. The booking is for svc_seance, one day ahead, with a duration of 2.
        val client = device("$tag-client@example.org")
        val host = device("$tag-host@example.org", "PRESTATAIRE", other = true)
        val b = client.bookings.create(CreateBookingRequest(host.user.id, "svc_seance", Clock.System.now() + 1.days, 2))
        // The host's confirm moves the booking from PENDING to ACCEPTED, the state in which
        // consent can be signed.
        host.bookings.confirm(b.id)
        return Triple(client, host, b)
    }

    /** An accepted booking whose consent both sides signed, checked in. */
    private suspend fun inSession(tag: String): Triple<Device, Device, Booking> = accepted(tag).also { (client, host, b) ->
        client.consent.update(b.id, UpdateConsentRequest(listOf("massage"), listOf("photos"), "rouge"))
        // Each side signs only its own half; consentThenCheckin shows that claiming the other half
        // is Forbidden.
        client.consent.sign(b.id, SignConsentRequest(host = false, guest = true))
        host.consent.sign(b.id, SignConsentRequest(host = true, guest = false))
        // Check-in succeeds only once both halves are signed; without them it fails with
        // Validation, as bookingsAndTheirTransitions shows.
        client.bookings.checkin(b.id)
    }

    @Test
    fun auth() = runBlocking<Unit> {
        val d = Device()
        val u = d.auth.register(SignupRequest("auth@example.org", PASSWORD, "Ana", "Test", "+33612345678", UserRole.CLIENT))
        assertEquals(u.id, d.auth.me().id)
        d.auth.changePassword(PASSWORD, "Autre-Pass-2026!")
        // Keeps the access token from before logout, to prove the server rejects it and not just
        // that the device forgot it.
        val old = d.store.read()
        d.auth.logout()
        assertNull(d.store.read())
        assertNull(d.store.readRefresh())
        assertTrue(runCatching { api("GET", Endpoints.ME, token = old) }.isFailure)
        // After changePassword the old password no longer logs in.
        fails<ApiError.Unauthorized> { d.auth.login("auth@example.org", PASSWORD) }
        d.auth.login("auth@example.org", "Autre-Pass-2026!")
        assertTrue(d.auth.isAuthenticated())
        // Deleting the account clears the local session, and its credentials are refused
        // afterwards.
        d.auth.deleteAccount()
        assertFalse(d.auth.isAuthenticated())
        fails<ApiError.Unauthorized> { d.auth.login("auth@example.org", "Autre-Pass-2026!") }
    }

    @Test
    fun profile() = runBlocking<Unit> {
        val host = device("prof-host@example.org", "PRESTATAIRE", other = true)
        // Sets city and kinkRole so that listHosts can filter on both; single() below requires
        // exactly one Lyon DOM host.
        val me = host.profile.updateProfile(UpdateProfileRequest(firstName = "Hélène", city = "Lyon", kinkRole = "DOM"))
        assertEquals("Hélène", me.firstName)
        val client = device("prof-client@example.org")
        assertEquals("prof-client@example.org", client.profile.me().email)
        val found = client.profile.listHosts(city = "Lyon", kinkRole = KinkRole.DOM).single()
        // found.userId is the host's account id, while found.id is the profile id that hostById
        // takes.
        assertEquals(host.user.id, found.userId)
        assertTrue(client.profile.listHosts(city = "Paris").isEmpty())
        assertTrue(client.profile.listHosts(kinkRole = KinkRole.SUB).isEmpty())
        assertEquals("Lyon", client.profile.hostById(found.id).city)
    }

    @Test
    fun bookingsAndTheirTransitions() = runBlocking<Unit> {
        val client = device("bk-client@example.org")
        val host = device("bk-host@example.org", "PRESTATAIRE", other = true)
        // byId must return an object equal to the list entry.
        val service = client.services.list().first { it.categoryId == "seance" }
        assertEquals(service, client.services.byId(service.id))
        val b = client.bookings.create(CreateBookingRequest(host.user.id, service.id, Clock.System.now() + 1.days, 2))
        assertEquals(BookingStatus.PENDING, b.status)
        // subtotal is basePrice times the duration; a basePrice of 8000 with a duration of 2 gives
        // 16000.
        assertEquals(service.basePrice * 2, b.subtotal)
        assertEquals(listOf(b.id), client.bookings.list().map { it.id })
        assertEquals(b, host.bookings.byId(b.id))
        fails<ApiError.Unknown> { client.bookings.confirm(b.id) } // only the host accepts
        assertEquals(BookingStatus.ACCEPTED, host.bookings.confirm(b.id).status)
        fails<ApiError.Validation> { client.bookings.checkin(b.id) } // consent not signed
        fails<ApiError.Unknown> { host.bookings.complete(b.id) } // not in progress
        // From ACCEPTED the client may cancel with a reason, and CANCELLED is terminal for the
        // next call.
        assertEquals(BookingStatus.CANCELLED, client.bookings.cancel(b.id, "consent_withdrawn").status)
        fails<ApiError.Unknown> { host.bookings.cancel(b.id) } // terminal
    }

    @Test
    fun consentThenCheckin() = runBlocking<Unit> {
        val (client, host, b) = accepted("cns")
        // A fresh consent record has no safe word until update sets one.
        assertEquals("", client.consent.get(b.id).safeWord)
        assertEquals("rouge", client.consent.update(b.id, UpdateConsentRequest(listOf("massage"), listOf("photos"), "rouge")).safeWord)
        assertTrue(client.consent.sign(b.id, SignConsentRequest(host = false, guest = true)).signedByGuest)
        // The client is the guest and may not sign the host's half.
        fails<ApiError.Forbidden> { client.consent.sign(b.id, SignConsentRequest(host = true, guest = false)) }
        val signed = host.consent.sign(b.id, SignConsentRequest(host = true, guest = false))
        assertTrue(signed.signedByGuest && signed.signedByHost)
        // With both signatures, check-in moves the booking from ACCEPTED to IN_PROGRESS.
        assertEquals(BookingStatus.IN_PROGRESS, client.bookings.checkin(b.id).status)
    }

    @Test
    fun sos() = runBlocking<Unit> {
        val (client, _, b) = inSession("sos")
        // A non-zero stage is set first so that the reset to 0 after checkin can be observed.
        client.prefs.setEscalationStage(b.id, 3)
        assertTrue(client.sos.checkin(b.id).ok)
        // SharedModule's check-in restarts the dead-man countdown DeadManWorker reads.
        assertEquals(0, client.prefs.escalationStageFor(b.id))
        assertTrue(client.prefs.lastCheckinTimestampFor(b.id) > 0)
        assertTrue(client.sos.checkout(b.id).ok)
        // Triggers an alert with a reason and coordinates; alertId is non-null here, and
        // cancelAlert returns the same id.
        val alert = client.sos.trigger(b.id, "test", 45.76, 4.83)
        assertTrue(alert.ok)
        assertEquals(alert.alertId, client.sos.cancelAlert(alert.alertId!!).alertId)
    }

    @Test
    fun completedSessionTipReviewAnalytics() = runBlocking<Unit> {
        val (client, host, b) = inSession("end")
        // The host can complete the booking only from IN_PROGRESS, which inSession reached.
        assertEquals(BookingStatus.COMPLETED, host.bookings.complete(b.id).status)
        client.bookings.tip(b.id, TipRequest(500, "Merci"))
        // The review is posted through AppTest's raw api call, using the client's stored access
        // token.
        api("POST", "/reviews", """{"bookingId":"${b.id}","rating":5,"body":"Parfait"}""", client.store.read())
        assertEquals(listOf("Parfait"), client.reviews.forHost(host.user.id).map { it.body })
        val stats = host.analytics.providerAnalytics()
        // The statistics hold only this session: revenue equals the booking's subtotal, tips the
        // 500 cents sent above, and the average rating the single 5.
        assertEquals(1, stats.sessions.completed)
        assertEquals(b.subtotal, stats.revenue.totalCents)
        assertEquals(500, stats.tips.totalCents)
        assertEquals(5.0, stats.rating.average, 0.0)
        // A client account has no provider analytics.
        fails<ApiError.Forbidden> { client.analytics.providerAnalytics() }
    }

    @Test
    fun messages() = runBlocking<Unit> {
        val a = device("msg-a@example.org")
        val b = device("msg-b@example.org", other = true)
        val conv = a.messages.conversationById(b.user.id) // opens the one-to-one conversation
        assertEquals("Bonjour", a.messages.send(conv.id, "Bonjour").body)
        assertEquals(listOf(conv.id), b.messages.conversations().map { it.id })
        // The receiver sees exactly one message, with a's id as its sender.
        assertEquals(listOf("Bonjour" to a.user.id), b.messages.messages(conv.id).map { it.body to it.senderId })
    }

    @Test
    fun buddies() = runBlocking<Unit> {
        val a = device("bud-a@example.org")
        val b = device("bud-b@example.org", other = true)
        val inv = a.buddies.invite("bud-b@example.org")
        assertEquals(BuddyStatus.PENDING, inv.status)
        // b sees a's invitation as incoming, with a as its sender.
        assertEquals(listOf(inv.id to a.user.id), b.buddies.list().incoming.map { it.id to it.from.id })
        b.buddies.accept(inv.id)
        assertEquals(BuddyStatus.ACTIVE, a.buddies.list().outgoing.single().status)
        // Removing an accepted buddy empties a's outgoing list.
        a.buddies.remove(inv.id)
        assertTrue(a.buddies.list().outgoing.isEmpty())
        // An invitation in the other direction that the invitee declines stays in b's outgoing
        // list with the status DECLINED.
        val back = b.buddies.invite("bud-a@example.org")
        a.buddies.decline(back.id)
        assertEquals(BuddyStatus.DECLINED, b.buddies.list().outgoing.single().status)
    }

    @Test
    fun reportsAndTheirRateLimit() = runBlocking<Unit> {
        val d = device("rpt@example.org")
        val r = CreateReportRequest("https://garnera.app/u/x", motif = "Contenu illicite decrit en detail ici.", legalBasis = "DSA art. 16")
        assertEquals("RECEIVED", d.reports.submit(r).status)
        // A motif that is too short is refused, and the field is named in Validation.fields.
        assertTrue("motif" in fails<ApiError.Validation> { d.reports.submit(r.copy(motif = "court")) }.fields)
        // With the report above this makes five accepted reports, and the sixth is RateLimited.
        repeat(4) { d.reports.submit(r) }
        fails<ApiError.RateLimited> { d.reports.submit(r) }
    }

    @Test
    fun gdprConsentsAndExport() = runBlocking<Unit> {
        val d = device("gdpr@example.org")
        // Builds a consent entry from a case number, a label and a granted flag, with the version
        // hashes from ConsentVersionHashes.
        fun entry(case: Int, label: String, granted: Boolean) = GdprConsentEntry(case, label, granted,
            ConsentVersionHashes.CGU_V1_ALPHA, ConsentVersionHashes.PRIVACY_V1_ALPHA, ConsentVersionHashes.CONSENT_TEXT_DEFAULT)
        d.gdpr.postConsents(listOf(entry(1, ConsentCaseLabels.IDENTITY, true), entry(3, ConsentCaseLabels.COMM_BETA, false)))
        // exportData returns a JSON string. Its gdprConsents list holds both entries in the order
        // they were posted, each with its granted flag.
        val export = Json.parseToJsonElement(d.profile.exportData()).jsonObject
        assertEquals("gdpr@example.org", export["user"]!!.jsonObject["email"]!!.jsonPrimitive.content)
        assertEquals(listOf("identity" to "true", "comm_beta" to "false"), export["gdprConsents"]!!.jsonArray.map {
            it.jsonObject["caseLabel"]!!.jsonPrimitive.content to it.jsonObject["granted"]!!.jsonPrimitive.content
        })
    }

    @Test
    fun errorsBecomeApiErrors() = runBlocking<Unit> {
        val d = Device()
        // A fresh Device has no token, so me() is Unauthorized.
        fails<ApiError.Unauthorized> { d.auth.me() }
        val invalid = fails<ApiError.Validation> { d.auth.register(SignupRequest("pas-un-email", PASSWORD, "A", "B", "", UserRole.CLIENT)) }
        // Validation carries a message for each field, as sent by the server.
        assertEquals("Adresse email invalide", invalid.fields["email"])
        fails<ApiError.Validation> { d.api.executeRaw(HttpMethod.Post, Endpoints.REFRESH, EmptyBody, emptyMap()) } // 400
        // Registering logs the device in, so the next request is authenticated and reaches the
        // profile lookup.
        d.user = d.auth.register(SignupRequest("err@example.org", PASSWORD, "Eve", "Test", "", UserRole.CLIENT))
        assertEquals("Profil introuvable", fails<ApiError.NotFound> { d.profile.hostById("inconnu") }.message)

        // A local server on a free loopback port answers every path with 503 and an error
        // envelope. It checks that ApiError.Server keeps both the status code and the envelope's
        // message.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = """{"success":false,"error":{"message":"Maintenance"}}""".toByteArray()
            ex.sendResponseHeaders(503, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val e = fails<ApiError.Server> { deviceAt("http://127.0.0.1:${server.address.port}/api/v1").services.list() }
            assertEquals(503 to "Maintenance", e.statusCode to e.message)
        } finally {
            server.stop(0)
        }
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // connection fails and is mapped to ApiError.Network.
        val closed = ServerSocket(0).use { it.localPort }
        fails<ApiError.Network> { deviceAt("http://127.0.0.1:$closed/api/v1").services.list() }
    }

    @Test
    fun refreshOn401() = runBlocking<Unit> {
        // With a 1-second access-token lifetime, the 1.2-second sleep below is enough to expire
        // the token.
        val stub = BackendStub(accessTtlMillis = 1_000).start()
        try {
            val d = deviceAt(stub.baseUrl)
            d.auth.register(SignupRequest("ref@example.org", PASSWORD, "Rae", "Test", "", UserRole.CLIENT))
            val expired = d.store.read()
            Thread.sleep(1_200)
            assertEquals("ref@example.org", d.auth.me().email) // 401, refresh, retried with the new token
            assertNotEquals(expired, d.store.read())

            // A password changed on another device ends this session: the refresh fails.
            val other = deviceAt(stub.baseUrl, MemoryStore())
            other.auth.login("ref@example.org", PASSWORD)
            other.auth.changePassword(PASSWORD, "Nouveau-Pass-2026!")
            // UNDISPATCHED starts collecting from the bus before me() runs, so the LoggedOut event
            // sent during the failed refresh is not missed.
            val event = async(start = CoroutineStart.UNDISPATCHED) { d.bus.events.first() }
            fails<ApiError.Unauthorized> { d.auth.me() }
            assertEquals(AuthEvent.LoggedOut, event.await())
            // A failed refresh clears both the access token and the refresh token.
            assertNull(d.store.read())
            assertNull(d.store.readRefresh())
        } finally {
            stub.stop()
        }
    }
}
