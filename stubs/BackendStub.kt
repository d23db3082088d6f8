/*
 * Stand-in for the Garnera REST backend, for local runs and tests only (the real server cannot be
 * had here). Written from the app's callers (shared/api, shared/repository, the ViewModels): it
 * serves only the paths the app requests, under `<baseUrl>` = `http://127.0.0.1:<port>/api/v1`,
 * keeps every record in memory and computes each answer from earlier requests. The one piece of
 * seed data is the service catalogue, since nothing in the app creates services.
 *
 * Wire format as the app's ApiClient/ApiError read it: `{"success":true,"data":…}` on 2xx,
 * `{"success":false,"error":{"message","code","details":[{"field","message"}]}}` otherwise
 * (401 login/session, 403, 404, 409 conflict or refused transition, 422 validation, 429 rate
 * limit). Bearer access tokens expire after `accessTtlMillis`; `/auth/refresh` answers 400/403 on
 * a bad refresh token, never 401. Booking transitions go through the app's BookingStateMachine.
 *
 * In-process: `BackendStub().start()`, then `baseUrl`, then `stop()`.
 * Alone: `java … stubs.BackendStubKt <port>`.
 */
package stubs

import app.garnera.shared.models.BookingStatus
import app.garnera.shared.models.BuddyStatus
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.models.LocationType
import app.garnera.shared.models.Service
import app.garnera.shared.models.UserRole
import app.garnera.shared.state.BookingAction
import app.garnera.shared.state.BookingStateMachine
import app.garnera.shared.state.TransitionResult
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.Period
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class BackendStub(
    port: Int = 0,
    /** Lifetime of an access token; the refresh token lives until logout. */
    val accessTtlMillis: Long = 15 * 60_000L,
    /** DSA reports one user may file per sliding hour before 429. */
    private val reportsPerHour: Int = 5,
    /** Services offered by every host (prices in cents per hour). */
    private val catalog: List<Service> = DEFAULT_CATALOG,
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private var pool: ExecutorService? = null

    /** Base URL as the app's ApiClient takes it, `/api/v1` included. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$PREFIX"

    fun start(): BackendStub = apply {
        pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() {
        server.stop(0)
        pool?.shutdownNow()
    }

    // ── State (guarded by lock) ──────────────────────────────────────────────

    private val lock = Any()
    private var seq = 0L
    private val random = SecureRandom()
    private val users = LinkedHashMap<String, UserRec>()
    private val access = HashMap<String, Tok>()
    private val refresh = HashMap<String, Tok>()
    private val resets = ArrayList<Pair<String, Long>>()
    private val bookings = LinkedHashMap<String, BookingRec>()
    private val convs = LinkedHashMap<String, ConvRec>()
    private val alerts = LinkedHashMap<String, AlertRec>()
    private val pings = ArrayList<Ping>()
    private val reviews = ArrayList<ReviewRec>()
    private val buddies = LinkedHashMap<String, BuddyRec>()
    private val reports = ArrayList<ReportRec>()
    private val gdpr = ArrayList<GdprRec>()

    private fun id(prefix: String) = "${prefix}_${++seq}"
    private fun now() = System.currentTimeMillis()
    private fun token() = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

    // ── Routing ──────────────────────────────────────────────────────────────

    private class Route(val method: String, val re: Regex, val open: Boolean, val fn: Call.() -> Out)
    private val routes = ArrayList<Route>()

    /** `{}` in [path] stands for one path segment, handed to the handler in `p`. */
    private fun on(method: String, path: String, open: Boolean = false, fn: Call.() -> Out) {
        routes += Route(method, Regex(path.replace("{}", "([^/]+)")), open, fn)
    }

    private fun handle(ex: HttpExchange) {
        val out = try {
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(lock) { dispatch(ex, raw) }
        } catch (e: Fail) {
            val details = e.field?.let { listOf(obj("field" to it, "message" to e.message)) }
            Out(e.status, obj("success" to false, "error" to obj(
                "message" to if (details != null) "Donnees invalides" else e.message,
                "code" to e.code, "details" to details)))
        } catch (e: Exception) {
            e.printStackTrace()
            Out(500, obj("success" to false, "error" to obj("message" to "Erreur interne du serveur", "code" to "internal")))
        }
        val bytes = out.json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(out.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange, raw: String): Out {
        val path = ex.requestURI.path.trimEnd('/')
        if (!path.startsWith("$PREFIX/")) throw Fail(404, "Ressource introuvable", "not_found")
        val sub = path.removePrefix(PREFIX)
        val hits = routes.mapNotNull { r -> r.re.matchEntire(sub)?.let { r to it } }
        if (hits.isEmpty()) throw Fail(404, "Ressource introuvable", "not_found")
        val (route, m) = hits.firstOrNull { it.first.method == ex.requestMethod }
            ?: throw Fail(405, "Methode non autorisee", "method_not_allowed")
        val body = if (raw.isBlank()) JsonObject(emptyMap()) else
            runCatching { Json.parseToJsonElement(raw) as JsonObject }.getOrElse { throw Fail(400, "Corps JSON invalide", "bad_request") }
        val tok = if (route.open) null else authenticate(ex.requestHeaders.getFirst("Authorization"))
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }
        return route.fn(Call(m.groupValues.drop(1), query, body, tok?.let { users[it.userId] }, tok))
    }

    private fun authenticate(header: String?): Tok {
        val key = header?.removePrefix("Bearer ")?.trim()
        val t = key?.let { access[it] } ?: throw Fail(401, "Authentification requise", "unauthorized")
        if (t.exp <= now()) {
            access.remove(key)
            throw Fail(401, "Session expiree", "token_expired")
        }
        if (users[t.userId] == null) throw Fail(401, "Compte supprime", "unauthorized")
        return t
    }

    private fun ok(data: Any?, status: Int = 200) = Out(status, obj("success" to true, "data" to (data ?: JsonNull)))

    private fun revoke(pred: (Tok) -> Boolean) {
        access.values.removeIf(pred)
        refresh.values.removeIf(pred)
    }

    /** A new session: a fresh access/refresh pair sharing one session id. */
    private fun session(u: UserRec): JsonObject {
        val sid = id("ses")
        val a = token()
        val r = token()
        access[a] = Tok(u.id, sid, now() + accessTtlMillis)
        refresh[r] = Tok(u.id, sid, Long.MAX_VALUE)
        return obj("accessToken" to a, "refreshToken" to r, "expiresIn" to accessTtlMillis / 1000, "user" to userJson(u))
    }

    // ── Lookups ──────────────────────────────────────────────────────────────

    private fun userByKey(key: String) = users[key] ?: users.values.firstOrNull { it.profileId == key }
    private fun hosts() = users.values.filter { it.role == UserRole.PRESTATAIRE }

    /** A host by profile id or user id. */
    private fun hostByKey(key: String) = userByKey(key)?.takeIf { it.role == UserRole.PRESTATAIRE }

    private fun Call.booking(id: String): BookingRec {
        val b = bookings[id] ?: throw Fail(404, "Reservation introuvable", "not_found")
        if (me.id != b.clientId && me.id != b.hostId) throw Fail(403, "Acces refuse", "forbidden")
        return b
    }

    private fun consentOf(b: BookingRec) = b.consent ?: ConsentRec(id("cns"), b.id).also { b.consent = it }

    private fun editable(b: BookingRec) {
        if (b.status != BookingStatus.PENDING && b.status != BookingStatus.ACCEPTED)
            throw Fail(409, "Le consentement de cette reservation ne peut plus etre modifie", "invalid_state")
    }

    /** A conversation id, or a user id that opens the one-to-one conversation with that user. */
    private fun Call.conversation(key: String): ConvRec {
        convs[key]?.let { c -> return c.takeIf { me.id in it.participants } ?: throw Fail(404, "Conversation introuvable", "not_found") }
        val other = users[key] ?: throw Fail(404, "Conversation introuvable", "not_found")
        if (other.id == me.id) throw Fail(422, "Impossible d'ouvrir une conversation avec soi-meme", "validation")
        val pair = listOf(me.id, other.id).sorted()
        return convs.values.firstOrNull { it.participants == pair } ?: ConvRec(id("cnv"), pair).also { convs[it.id] = it }
    }

    /** Applies the app's state machine; the caller's side of the booking gives its role. */
    private fun Call.move(b: BookingRec, hostAction: BookingAction, guestAction: BookingAction, after: BookingRec.() -> Unit = {}): Out {
        val isHost = me.id == b.hostId
        val action = if (isHost) hostAction else guestAction
        val role = if (isHost) UserRole.PRESTATAIRE else UserRole.CLIENT
        val signed = b.consent?.let { it.byClient && it.byHost } == true
        when (val r = BookingStateMachine.transition(b.status, action, role, signed)) {
            is TransitionResult.Ok -> { b.status = r.next; b.after() }
            is TransitionResult.Denied -> {
                // Refused only for the missing signatures: 422; any other refusal: 409.
                val consent = BookingStateMachine.transition(b.status, action, role, true).isOk()
                throw Fail(if (consent) 422 else 409, r.reason, if (consent) "consent_required" else "invalid_transition")
            }
        }
        return ok(bookingJson(b))
    }

    private fun Call.ping(kind: String): Out {
        val b = booking(body.req("bookingId"))
        if (b.status != BookingStatus.IN_PROGRESS) throw Fail(409, "Aucune session en cours pour cette reservation", "invalid_state")
        pings += Ping(b.id, me.id, kind, now())
        return ok(obj("ok" to true))
    }

    private fun Call.answerBuddy(id: String, to: BuddyStatus): Out {
        val b = buddies[id]?.takeIf { me.id == it.toId || me.id == it.fromId } ?: throw Fail(404, "Invitation introuvable", "not_found")
        if (b.toId != me.id) throw Fail(403, "Seule la personne invitee peut repondre", "forbidden")
        if (b.status != BuddyStatus.PENDING) throw Fail(409, "Cette invitation n'est plus en attente", "invalid_state")
        b.status = to
        if (to == BuddyStatus.ACTIVE) b.acceptedAt = now()
        return ok(null)
    }

    // ── JSON views (wire names of the app's models) ───────────────────────────

    private fun userJson(u: UserRec) = obj(
        "id" to u.id, "email" to u.email, "phone" to u.phone, "firstName" to u.firstName, "lastName" to u.lastName,
        "avatarUrl" to u.avatarUrl, "role" to u.role, "createdAt" to iso(u.createdAt),
        "bio" to u.bio, "city" to u.city, "kinkRole" to u.kinkRole, "gender" to u.gender, "orientation" to u.orientation,
        "tags" to u.tags, "limits" to u.limits, "dateOfBirth" to u.dateOfBirth, "username" to u.username,
    )

    private fun serviceJson(s: Service) = obj(
        "id" to s.id, "name" to s.name, "description" to s.description, "basePrice" to s.basePrice,
        "durationHours" to s.durationHours, "categoryId" to s.categoryId,
    )

    private fun hostJson(u: UserRec): JsonObject {
        val rs = reviews.filter { it.targetId == u.id }
        val t = now()
        return obj(
            "id" to u.profileId, "userId" to u.id, "displayName" to u.handle, "mainPhoto" to u.avatarUrl, "bio" to u.bio,
            "kinkRole" to u.kinkRole, "venueCity" to u.city,
            "rating" to if (rs.isEmpty()) 0.0 else round1(rs.map { it.rating }.average()), "reviewCount" to rs.size,
            "services" to catalog.map(::serviceJson), "baseHourlyRate" to (catalog.minOfOrNull { it.basePrice } ?: 0),
            "categories" to catalog.map { it.categoryId }.distinct(),
            "isOnline" to access.values.any { it.userId == u.id && it.exp > t },
        )
    }

    private fun bookingJson(b: BookingRec) = obj(
        "id" to b.id, "clientId" to b.clientId, "prestataireId" to b.hostId, "categoryId" to b.categoryId,
        "status" to b.status, "scheduledAt" to iso(b.scheduledAt), "durationHours" to b.durationHours,
        "isImmediate" to b.isImmediate, "locationType" to b.locationType, "address" to b.address, "city" to b.city,
        "postalCode" to b.postalCode, "basePrice" to b.basePrice, "subtotal" to b.subtotal, "serviceFeeRate" to FEE_RATE,
        "serviceFeeAmount" to b.fee, "totalClient" to b.subtotal + b.fee, "totalProvider" to b.subtotal, "notes" to b.notes,
        "scheduledAtEnd" to iso(b.scheduledAt + b.durationHours * HOUR), "createdAt" to iso(b.createdAt),
        "checkedInAt" to iso(b.checkedInAt), "checkedOutAt" to iso(b.checkedOutAt), "cancelReason" to b.cancelReason,
    )

    private fun consentJson(c: ConsentRec) = obj(
        "id" to c.id, "bookingId" to c.bookingId, "activities" to c.activities, "limits" to c.limits,
        "safeWord" to c.safeWord, "notes" to c.notes, "signedByClient" to c.byClient,
        "signedByPrestataire" to c.byHost, "signedAt" to iso(c.signedAt),
    )

    private fun convJson(c: ConvRec) = obj("id" to c.id, "participantIds" to c.participants, "lastMessage" to c.messages.lastOrNull()?.body)

    private fun msgJson(m: MsgRec) = obj(
        "id" to m.id, "conversationId" to m.convId, "senderId" to m.senderId, "body" to m.body,
        "sentAt" to iso(m.sentAt), "readAt" to iso(m.readAt),
    )

    private fun reviewJson(r: ReviewRec) = obj(
        "id" to r.id, "bookingId" to r.bookingId, "authorId" to r.authorId, "targetId" to r.targetId,
        "rating" to r.rating, "body" to r.body, "createdAt" to iso(r.at),
    )

    private fun tipJson(b: BookingRec, t: TipRec) =
        obj("id" to t.id, "bookingId" to b.id, "amount" to t.amount, "message" to t.message, "createdAt" to iso(t.at))

    private fun buddyUser(u: UserRec?) = obj("id" to u?.id.orEmpty(), "firstName" to u?.handle.orEmpty(), "avatarUrl" to u?.avatarUrl)

    private fun outgoingJson(b: BuddyRec) = obj(
        "id" to b.id, "status" to b.status, "requestedAt" to iso(b.at), "acceptedAt" to iso(b.acceptedAt),
        "notifyOnSOS" to b.sos, "notifyOnMissedCheckout" to b.missed, "notifyOnSessionStart" to b.start,
        "buddy" to buddyUser(users[b.toId]),
    )

    private fun buddyListJson(uid: String) = obj(
        "outgoing" to buddies.values.filter { it.fromId == uid && it.status != BuddyStatus.REMOVED }.map(::outgoingJson),
        "incoming" to buddies.values.filter { it.toId == uid && it.status != BuddyStatus.REMOVED }.map {
            obj("id" to it.id, "status" to it.status, "requestedAt" to iso(it.at), "acceptedAt" to iso(it.acceptedAt), "from" to buddyUser(users[it.fromId]))
        },
    )

    private fun gdprJson(g: GdprRec) = obj(
        "caseId" to g.caseId, "caseLabel" to g.caseLabel, "granted" to g.granted, "cguVersionHash" to g.hashes[0],
        "pcVersionHash" to g.hashes[1], "consentTextHash" to g.hashes[2], "recordedAt" to iso(g.at),
    )

    /**
     * Host analytics from its bookings, tips, reviews, DSA reports and SOS alerts. Sessions are the
     * bookings not declined, cancelled or expired, dated by check-in (else schedule). Trust score:
     * average rating x 20 (60 without reviews), +5 per completed session up to 4, -15 per report,
     * -20 per SOS a client left active, kept in 0..100.
     */
    private fun analytics(h: UserRec): JsonObject {
        val t = now()
        val all = bookings.values.filter { it.hostId == h.id }
        val bs = all.filter { it.status !in setOf(BookingStatus.DECLINED, BookingStatus.CANCELLED, BookingStatus.EXPIRED) }
        val last = bs.count { (it.checkedInAt ?: it.scheduledAt) in (t - 30 * DAY)..t }
        val prev = bs.count { (it.checkedInAt ?: it.scheduledAt) in (t - 60 * DAY) until (t - 30 * DAY) }
        val done = all.filter { it.status == BookingStatus.COMPLETED }
        val checkins = all.count { it.checkedInAt != null }
        val checkouts = all.count { b -> b.checkedOutAt != null || pings.any { it.bookingId == b.id && it.kind == "checkout" } }
        val tips = all.flatMap { it.tips }
        val rs = reviews.filter { it.targetId == h.id }
        val avg = if (rs.isEmpty()) 0.0 else rs.map { it.rating }.average()
        val reportCount = reports.count { it.reportedUserId == h.id }
        val sos = alerts.values.count { a -> a.cancelledAt == null && all.any { it.id == a.bookingId && it.clientId == a.userId } }
        val trust = ((if (rs.isEmpty()) 60.0 else avg * 20) + 5 * done.size.coerceAtMost(4) - 15 * reportCount - 20 * sos)
            .roundToInt().coerceIn(0, 100)
        return obj(
            "sessions" to obj("total" to bs.size, "completed" to done.size, "last30Days" to last, "prev30Days" to prev,
                "trendPct" to if (prev > 0) (last - prev) * 100 / prev else null),
            "checkout" to obj("rate" to if (checkins > 0) checkouts * 100 / checkins else null, "checkins" to checkins, "checkouts" to checkouts),
            "revenue" to obj("totalCents" to done.sumOf { it.subtotal }),
            "tips" to obj("totalCents" to tips.sumOf { it.amount }, "count" to tips.size),
            "rating" to obj("average" to round1(avg), "count" to rs.size, "boundaryRespectCount" to rs.count { it.rating >= 4 }),
            "trustScore" to trust,
            "incidents" to obj("reportCount" to reportCount, "sosTriggeredByClients" to sos),
        )
    }

    // ── Routes (paths under /api/v1) ─────────────────────────────────────────

    init {
        // Auth
        on("POST", "/auth/register", open = true) {
            val email = body.req("email").lowercase()
            if (!EMAIL.matches(email)) throw invalid("email", "Adresse email invalide")
            val password = body.str("password").orEmpty()
            if (password.length < 8) throw invalid("password", "Au moins 8 caracteres")
            val role = enumArg<UserRole>(body.str("role") ?: "CLIENT", "role")
            if (role != UserRole.CLIENT && role != UserRole.PRESTATAIRE) throw invalid("role", "Role non autorise")
            val firstName = body.req("firstName")
            if (users.values.any { it.email == email }) throw Fail(409, "Un compte existe deja avec cet email", "conflict")
            val u = UserRec(id("usr"), email, password, body.str("phone").orEmpty().trim(), firstName,
                body.str("lastName").orEmpty().trim(), role, if (role == UserRole.PRESTATAIRE) id("hst") else null, now())
            users[u.id] = u
            ok(session(u), 201)
        }
        on("POST", "/auth/login", open = true) {
            val email = body.req("email").lowercase()
            val password = body.str("password") ?: throw invalid("password", "Champ requis")
            val u = users.values.firstOrNull { it.email == email && it.password == password }
                ?: throw Fail(401, "Email ou mot de passe incorrect", "invalid_credentials")
            ok(session(u))
        }
        on("POST", "/auth/refresh", open = true) {
            val r = body.str("refreshToken") ?: throw Fail(400, "Jeton de rafraichissement manquant", "bad_request", "refreshToken")
            val t = refresh[r]?.takeIf { users[it.userId] != null }
                ?: throw Fail(403, "Session expiree, reconnectez-vous", "invalid_refresh_token")
            // The refresh token is kept (the client keeps its stored one when none comes back), so
            // concurrent refreshes after an expiry all succeed.
            val a = token()
            access[a] = Tok(t.userId, t.sid, now() + accessTtlMillis)
            ok(obj("accessToken" to a, "expiresIn" to accessTtlMillis / 1000, "user" to userJson(users.getValue(t.userId))))
        }
        on("POST", "/auth/logout") {
            revoke { it.sid == tok!!.sid }
            ok(obj("sessionId" to tok!!.sid))
        }
        on("POST", "/auth/forgot-password", open = true) {
            val email = body.req("email").lowercase()
            if (!EMAIL.matches(email)) throw invalid("email", "Adresse email invalide")
            // Same answer whether the account exists or not; a request is recorded only for a real one.
            users.values.firstOrNull { it.email == email }?.let { resets += it.id to now() }
            ok(obj("email" to email))
        }
        on("POST", "/auth/change-password") {
            val current = body.str("currentPassword") ?: throw invalid("currentPassword", "Champ requis")
            val next = body.str("newPassword") ?: throw invalid("newPassword", "Champ requis")
            if (current != me.password) throw invalid("currentPassword", "Mot de passe actuel incorrect")
            if (next.length < 8) throw invalid("newPassword", "Au moins 8 caracteres")
            me.password = next
            revoke { it.userId == me.id && it.sid != tok!!.sid }
            ok(userJson(me))
        }

        // Users
        on("GET", "/users/me") { ok(userJson(me)) }
        on("PATCH", "/users/me") {
            // Everything is checked before anything is written.
            val first = body.str("firstName")?.trim()?.also { if (it.isEmpty()) throw invalid("firstName", "Le prenom ne peut pas etre vide") }
            val kink = body.str("kinkRole")?.let { enumArg<KinkRole>(it, "kinkRole").name }
            val gender = body.str("gender")?.let { enumArg<Gender>(it, "gender").name }
            val dob = body.str("dateOfBirth")?.also {
                val d = runCatching { LocalDate.parse(it) }.getOrElse { throw invalid("dateOfBirth", "Date attendue au format AAAA-MM-JJ") }
                if (Period.between(d, LocalDate.now()).years < 18) throw invalid("dateOfBirth", "Reserve aux 18 ans et plus")
            }
            val email = body.str("email")?.trim()?.lowercase()?.also { e ->
                if (!EMAIL.matches(e)) throw invalid("email", "Adresse email invalide")
                if (users.values.any { it !== me && it.email == e }) throw Fail(409, "Cette adresse email est deja utilisee", "conflict")
            }
            val username = body.str("username")?.trim()?.lowercase()?.also { n ->
                if (users.values.any { it !== me && it.username == n }) throw Fail(409, "Conflict: nom d'utilisateur deja pris", "conflict")
            }
            val tags = body.list("tags")
            val limits = body.list("limits")
            me.apply {
                username?.let { this.username = it }
                first?.let { firstName = it }
                body.str("lastName")?.let { lastName = it.trim() }
                body.str("phone")?.let { phone = it.trim() }
                body.str("avatarUrl")?.let { avatarUrl = it }
                body.str("bio")?.let { bio = it.trim() }
                body.str("city")?.let { city = it.trim() }
                body.str("orientation")?.let { orientation = it }
                kink?.let { kinkRole = it }
                gender?.let { this.gender = it }
                dob?.let { dateOfBirth = it }
                email?.let { this.email = it }
                tags?.let { this.tags = it }
                limits?.let { this.limits = it }
            }
            ok(userJson(me))
        }
        on("DELETE", "/users/me") {
            val uid = me.id
            users.remove(uid)
            revoke { it.userId == uid }
            buddies.values.removeIf { it.fromId == uid || it.toId == uid }
            gdpr.removeIf { it.userId == uid }
            ok(obj("id" to uid, "deletedAt" to iso(now())))
        }
        on("GET", "/users/me/data-export") {
            val uid = me.id
            val mine = bookings.values.filter { it.clientId == uid || it.hostId == uid }
            // The export is the document itself, without the envelope.
            Out(200, obj(
                "exportedAt" to iso(now()),
                "user" to userJson(me),
                "hostProfile" to me.profileId?.let { hostJson(me) },
                "bookings" to mine.map(::bookingJson),
                "consents" to mine.mapNotNull { b -> b.consent?.let(::consentJson) },
                "tips" to mine.flatMap { b -> b.tips.map { tipJson(b, it) } },
                "conversations" to convs.values.filter { uid in it.participants }.map { c ->
                    obj("id" to c.id, "participantIds" to c.participants, "messages" to c.messages.map(::msgJson))
                },
                "reviewsWritten" to reviews.filter { it.authorId == uid }.map(::reviewJson),
                "reviewsReceived" to reviews.filter { it.targetId == uid }.map(::reviewJson),
                "buddies" to buddyListJson(uid),
                "sosAlerts" to alerts.values.filter { it.userId == uid }.map {
                    obj("id" to it.id, "bookingId" to it.bookingId, "note" to it.note, "lat" to it.lat, "lng" to it.lng,
                        "audioCapturedAt" to it.audioCapturedAt, "triggeredAt" to iso(it.at), "cancelledAt" to iso(it.cancelledAt))
                },
                "safetyCheckins" to pings.filter { it.userId == uid }.map { obj("bookingId" to it.bookingId, "kind" to it.kind, "at" to iso(it.at)) },
                "reports" to reports.filter { it.reporterId == uid }.map {
                    obj("id" to it.id, "reportedUserId" to it.reportedUserId, "reportedContentUrl" to it.contentUrl, "motif" to it.motif,
                        "legalBasis" to it.legalBasis, "notifierAnonymous" to it.anonymous, "notifierContact" to it.contact, "createdAt" to iso(it.at))
                },
                "gdprConsents" to gdpr.filter { it.userId == uid }.map(::gdprJson),
                "passwordResetRequests" to resets.filter { it.first == uid }.map { iso(it.second) },
            ))
        }

        // Hosts and catalogue
        on("GET", "/prestataires") {
            val city = q["city"]?.trim()?.takeIf { it.isNotEmpty() }
            val kink = q["kinkRole"]?.let { enumArg<KinkRole>(it, "kinkRole") }
            ok(hosts().filter { h ->
                (city == null || h.city.equals(city, ignoreCase = true)) &&
                    (kink == null || (h.kinkRole ?: KinkRole.SWITCH.name) == kink.name)
            }.map(::hostJson))
        }
        on("GET", "/prestataires/me/analytics") {
            if (me.role != UserRole.PRESTATAIRE) throw Fail(403, "Reserve aux prestataires", "forbidden")
            ok(analytics(me))
        }
        on("GET", "/prestataires/{}") { ok(hostJson(hostByKey(p[0]) ?: throw Fail(404, "Profil introuvable", "not_found"))) }
        on("GET", "/catalog") { ok(catalog.map(::serviceJson)) }
        on("GET", "/catalog/{}") {
            ok(serviceJson(catalog.firstOrNull { it.id == p[0] } ?: throw Fail(404, "Service introuvable", "not_found")))
        }

        // Bookings
        on("GET", "/bookings") {
            ok(bookings.values.filter { it.clientId == me.id || it.hostId == me.id }.sortedBy { it.scheduledAt }.map(::bookingJson))
        }
        on("POST", "/bookings") {
            val host = hostByKey(body.req("prestataireId")) ?: throw Fail(404, "Prestataire introuvable", "not_found")
            if (host.id == me.id) throw invalid("prestataireId", "Impossible de se reserver soi-meme")
            val service = body.req("categoryId").let { c -> catalog.firstOrNull { it.id == c || it.categoryId == c } }
                ?: throw invalid("categoryId", "Service inconnu")
            val at = body.time("scheduledAt")
            if (at < now() - 60_000) throw invalid("scheduledAt", "La date est passee")
            val hours = body.int("durationHours") ?: throw invalid("durationHours", "Champ requis")
            if (hours !in 1..24) throw invalid("durationHours", "Duree entre 1 et 24 heures")
            val location = body.str("locationType")?.let { enumArg<LocationType>(it, "locationType") } ?: LocationType.PRESTATAIRE_HOME
            val b = BookingRec(id("bkg"), me.id, host.id, service.id, at, hours, body.bool("isImmediate") ?: false, location,
                body.str("address")?.trim(), body.str("city")?.trim(), body.str("postalCode")?.trim(), service.basePrice,
                body.str("notes")?.trim(), now())
            bookings[b.id] = b
            ok(bookingJson(b), 201)
        }
        on("GET", "/bookings/{}") { ok(bookingJson(booking(p[0]))) }
        on("POST", "/bookings/{}/accept") { move(booking(p[0]), BookingAction.HOST_CONFIRM, BookingAction.HOST_CONFIRM) }
        on("POST", "/bookings/{}/decline") {
            val b = booking(p[0])
            if (me.id != b.hostId) throw Fail(403, "Seul le prestataire peut refuser", "forbidden")
            if (b.status != BookingStatus.PENDING) throw Fail(409, "Seule une demande en attente peut etre refusee", "invalid_transition")
            b.status = BookingStatus.DECLINED
            ok(bookingJson(b))
        }
        on("POST", "/bookings/{}/cancel") {
            val b = booking(p[0])
            val reason = body.str("reason")?.trim()?.takeIf { it.isNotEmpty() }
            val emergency = reason == "consent_withdrawn"
            move(b, if (emergency) BookingAction.EMERGENCY_CANCEL else BookingAction.HOST_CANCEL,
                if (emergency) BookingAction.EMERGENCY_CANCEL else BookingAction.GUEST_CANCEL) { cancelReason = reason }
        }
        on("POST", "/bookings/{}/checkin") {
            move(booking(p[0]), BookingAction.HOST_CHECKIN, BookingAction.GUEST_CHECKIN) { checkedInAt = now() }
        }
        on("POST", "/bookings/{}/checkout") {
            move(booking(p[0]), BookingAction.COMPLETE, BookingAction.COMPLETE) { checkedOutAt = now() }
        }
        on("POST", "/bookings/{}/complete") { move(booking(p[0]), BookingAction.COMPLETE, BookingAction.COMPLETE) }
        on("POST", "/bookings/{}/tip") {
            val b = booking(p[0])
            if (me.id != b.clientId) throw Fail(403, "Seul le client peut laisser un pourboire", "forbidden")
            if (b.status != BookingStatus.COMPLETED) throw Fail(409, "Pourboire possible une fois la session terminee", "invalid_state")
            val amount = body.int("amount") ?: throw invalid("amount", "Champ requis")
            if (amount !in 1..100_000) throw invalid("amount", "Montant invalide")
            val message = body.str("message")?.trim()?.takeIf { it.isNotEmpty() }
            if ((message?.length ?: 0) > 200) throw invalid("message", "200 caracteres maximum")
            val t = TipRec(id("tip"), amount, message, now())
            b.tips += t
            ok(tipJson(b, t), 201)
        }

        // Consent per booking
        on("GET", "/consent/bookings/{}/consent") { ok(consentJson(consentOf(booking(p[0])))) }
        on("POST", "/consent/bookings/{}/consent") {
            val b = booking(p[0])
            editable(b)
            val activities = body.list("activities") ?: emptyList()
            val limits = body.list("limits") ?: emptyList()
            val safeWord = body.req("safeWord")
            val c = consentOf(b)
            // Changed terms void the signatures given so far.
            if (activities != c.activities || limits != c.limits || safeWord != c.safeWord) {
                c.byClient = false
                c.byHost = false
                c.signedAt = null
            }
            c.activities = activities
            c.limits = limits
            c.safeWord = safeWord
            body.str("notes")?.let { c.notes = it }
            ok(consentJson(c))
        }
        on("PATCH", "/consent/bookings/{}/consent/sign") {
            val b = booking(p[0])
            editable(b)
            val host = body.bool("host") == true
            val guest = body.bool("guest") == true
            if (!host && !guest) throw invalid("host", "Indiquez qui signe")
            if (host && me.id != b.hostId) throw Fail(403, "Seul le prestataire peut signer cote hote", "forbidden")
            if (guest && me.id != b.clientId) throw Fail(403, "Seul le client peut signer cote invite", "forbidden")
            val c = consentOf(b)
            if (c.safeWord.isBlank()) throw Fail(422, "Aucun safe word enregistre : enregistrez le formulaire avant de signer", "consent_incomplete")
            if (host) c.byHost = true
            if (guest) c.byClient = true
            if (c.byHost && c.byClient && c.signedAt == null) c.signedAt = now()
            ok(consentJson(c))
        }

        // Conversations (an empty one-to-one conversation is not listed until a message is sent)
        on("GET", "/conversations") {
            ok(convs.values.filter { me.id in it.participants && it.messages.isNotEmpty() }
                .sortedByDescending { it.messages.last().sentAt }.map(::convJson))
        }
        on("GET", "/conversations/{}") { ok(convJson(conversation(p[0]))) }
        on("GET", "/conversations/{}/messages") {
            val c = conversation(p[0])
            val t = now()
            c.messages.filter { it.senderId != me.id && it.readAt == null }.forEach { it.readAt = t }
            ok(c.messages.map(::msgJson))
        }
        on("POST", "/conversations/{}/messages") {
            val c = conversation(p[0])
            val text = body.req("body")
            if (text.length > 2000) throw invalid("body", "2000 caracteres maximum")
            val m = MsgRec(id("msg"), c.id, me.id, text, now())
            c.messages += m
            ok(msgJson(m), 201)
        }

        // SOS (an alert is accepted whatever the booking's status)
        on("POST", "/sos/trigger") {
            val b = booking(body.req("bookingId"))
            val a = AlertRec(id("sos"), b.id, me.id, body.str("note"), body.dbl("lat"), body.dbl("lng"), body.str("audioCapturedAt"), now())
            alerts[a.id] = a
            ok(obj("ok" to true, "alertId" to a.id), 201)
        }
        on("POST", "/sos/alerts/{}/cancel") {
            val a = alerts[p[0]] ?: throw Fail(404, "Alerte introuvable", "not_found")
            if (a.userId != me.id) throw Fail(403, "Seul l'auteur de l'alerte peut l'annuler", "forbidden")
            if (a.cancelledAt != null) throw Fail(409, "Alerte deja annulee", "invalid_state")
            a.cancelledAt = now()
            ok(obj("ok" to true, "alertId" to a.id))
        }
        on("POST", "/sos/checkin") { ping("checkin") }
        on("POST", "/sos/checkout") { ping("checkout") }

        // Reviews
        on("POST", "/reviews") {
            val b = booking(body.req("bookingId"))
            if (b.status != BookingStatus.COMPLETED) throw Fail(409, "Avis possible une fois la session terminee", "invalid_state")
            val rating = body.int("rating") ?: throw invalid("rating", "Champ requis")
            if (rating !in 1..5) throw invalid("rating", "Note entre 1 et 5")
            val text = body.str("body")?.trim()?.takeIf { it.isNotEmpty() }
            if ((text?.length ?: 0) > 2000) throw invalid("body", "2000 caracteres maximum")
            if (reviews.any { it.bookingId == b.id && it.authorId == me.id }) throw Fail(409, "Avis deja laisse pour cette reservation", "conflict")
            val r = ReviewRec(id("rev"), b.id, me.id, if (me.id == b.clientId) b.hostId else b.clientId, rating, text, now())
            reviews += r
            ok(reviewJson(r), 201)
        }
        on("GET", "/reviews/user/{}") {
            val u = userByKey(p[0]) ?: throw Fail(404, "Utilisateur introuvable", "not_found")
            ok(reviews.filter { it.targetId == u.id }.sortedByDescending { it.at }.map(::reviewJson))
        }

        // Buddies
        on("GET", "/buddies") { ok(buddyListJson(me.id)) }
        on("POST", "/buddies") {
            val target = body.str("buddyEmail")?.trim()?.lowercase()?.let { e ->
                users.values.firstOrNull { it.email == e } ?: throw Fail(404, "Aucun compte avec cet email", "not_found")
            } ?: body.str("buddyId")?.let { users[it] ?: throw Fail(404, "Utilisateur introuvable", "not_found") }
                ?: throw invalid("buddyEmail", "Champ requis")
            if (target.id == me.id) throw invalid("buddyEmail", "Impossible de s'inviter soi-meme")
            if (buddies.values.any { it.fromId == me.id && it.toId == target.id && it.status in setOf(BuddyStatus.PENDING, BuddyStatus.ACTIVE) })
                throw Fail(409, "Invitation deja envoyee a ce contact", "conflict")
            val b = BuddyRec(id("bud"), me.id, target.id, body.bool("notifyOnSOS") ?: true,
                body.bool("notifyOnMissedCheckout") ?: true, body.bool("notifyOnSessionStart") ?: false, now())
            buddies[b.id] = b
            ok(outgoingJson(b), 201)
        }
        on("POST", "/buddies/{}/accept") { answerBuddy(p[0], BuddyStatus.ACTIVE) }
        on("POST", "/buddies/{}/decline") { answerBuddy(p[0], BuddyStatus.DECLINED) }
        on("DELETE", "/buddies/{}") {
            val b = buddies[p[0]]?.takeIf { (me.id == it.fromId || me.id == it.toId) && it.status != BuddyStatus.REMOVED }
                ?: throw Fail(404, "Lien introuvable", "not_found")
            b.status = BuddyStatus.REMOVED
            ok(null)
        }

        // DSA and GDPR
        on("POST", "/dsa/report") {
            val t = now()
            if (reports.count { it.reporterId == me.id && it.at > t - HOUR } >= reportsPerHour)
                throw Fail(429, "Trop de signalements, reessayez dans 1h.", "rate_limited")
            val url = body.req("reportedContentUrl")
            val motif = body.req("motif")
            if (motif.length !in 20..5000) throw invalid("motif", "Entre 20 et 5000 caracteres")
            val basis = body.req("legalBasis")
            if (body.bool("goodFaithDeclared") == false) throw invalid("goodFaithDeclared", "La declaration de bonne foi est requise")
            val r = ReportRec(id("rpt"), me.id, body.str("reportedUserId")?.let { userByKey(it)?.id ?: it }, url, motif, basis,
                body.bool("notifierAnonymous") ?: false, body.str("notifierContact")?.trim(), t)
            reports += r
            ok(obj("id" to r.id, "status" to "RECEIVED"), 201)
        }
        on("POST", "/gdpr/consent") {
            val case = body.int("caseId") ?: throw invalid("caseId", "Champ requis")
            if (case !in 1..5) throw invalid("caseId", "Cas de consentement inconnu")
            val label = body.req("caseLabel")
            val granted = body.bool("granted") ?: throw invalid("granted", "Champ requis")
            val hashes = listOf("cguVersionHash", "pcVersionHash", "consentTextHash").map { k ->
                body.req(k).also { if (!HASH.matches(it)) throw invalid(k, "Empreinte SHA-256 attendue") }
            }
            val g = GdprRec(me.id, case, label, granted, hashes, now())
            gdpr += g
            ok(gdprJson(g), 201)
        }
    }

    // ── Records ──────────────────────────────────────────────────────────────

    private class Call(val p: List<String>, val q: Map<String, String>, val body: JsonObject, private val user: UserRec?, val tok: Tok?) {
        val me: UserRec get() = user!!
    }

    private class Out(val status: Int, val json: JsonElement)

    private class Tok(val userId: String, val sid: String, val exp: Long)

    private class UserRec(
        val id: String, var email: String, var password: String, var phone: String, var firstName: String,
        var lastName: String, val role: UserRole, val profileId: String?, val createdAt: Long,
    ) {
        var avatarUrl: String? = null
        var username: String? = null
        var bio: String? = null
        var city: String? = null
        var kinkRole: String? = null
        var gender: String? = null
        var orientation: String? = null
        var tags: List<String>? = null
        var limits: List<String>? = null
        var dateOfBirth: String? = null
        val handle: String get() = firstName.ifBlank { email.substringBefore('@') }
    }

    private class BookingRec(
        val id: String, val clientId: String, val hostId: String, val categoryId: String, val scheduledAt: Long,
        val durationHours: Int, val isImmediate: Boolean, val locationType: LocationType, val address: String?,
        val city: String?, val postalCode: String?, val basePrice: Int, val notes: String?, val createdAt: Long,
    ) {
        var status = BookingStatus.PENDING
        var checkedInAt: Long? = null
        var checkedOutAt: Long? = null
        var cancelReason: String? = null
        var consent: ConsentRec? = null
        val tips = ArrayList<TipRec>()
        val subtotal: Int get() = basePrice * durationHours
        val fee: Int get() = (subtotal * FEE_RATE).roundToInt()
    }

    private class ConsentRec(val id: String, val bookingId: String) {
        var activities = emptyList<String>()
        var limits = emptyList<String>()
        var safeWord = ""
        var notes: String? = null
        var byClient = false
        var byHost = false
        var signedAt: Long? = null
    }

    private class TipRec(val id: String, val amount: Int, val message: String?, val at: Long)
    private class ConvRec(val id: String, val participants: List<String>) { val messages = ArrayList<MsgRec>() }
    private class MsgRec(val id: String, val convId: String, val senderId: String, val body: String, val sentAt: Long) { var readAt: Long? = null }
    private class AlertRec(
        val id: String, val bookingId: String, val userId: String, val note: String?, val lat: Double?, val lng: Double?,
        val audioCapturedAt: String?, val at: Long,
    ) { var cancelledAt: Long? = null }
    private class Ping(val bookingId: String, val userId: String, val kind: String, val at: Long)
    private class ReviewRec(val id: String, val bookingId: String, val authorId: String, val targetId: String, val rating: Int, val body: String?, val at: Long)
    private class BuddyRec(val id: String, val fromId: String, val toId: String, val sos: Boolean, val missed: Boolean, val start: Boolean, val at: Long) {
        var status = BuddyStatus.PENDING
        var acceptedAt: Long? = null
    }
    private class ReportRec(
        val id: String, val reporterId: String, val reportedUserId: String?, val contentUrl: String, val motif: String,
        val legalBasis: String, val anonymous: Boolean, val contact: String?, val at: Long,
    )
    private class GdprRec(val userId: String, val caseId: Int, val caseLabel: String, val granted: Boolean, val hashes: List<String>, val at: Long)

    companion object {
        private const val PREFIX = "/api/v1"
        private const val FEE_RATE = 0.05
        private const val HOUR = 3_600_000L
        private const val DAY = 24 * HOUR
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val HASH = Regex("^[0-9a-f]{64}$")

        /** The seed catalogue: nothing in the app creates services. */
        val DEFAULT_CATALOG: List<Service> = listOf(
            Service(id = "svc_decouverte", name = "Seance decouverte", description = "Premiere rencontre : envies et limites posees ensemble.",
                basePrice = 8_000, durationHours = 1, categoryId = "decouverte"),
            Service(id = "svc_seance", name = "Seance", description = "Seance encadree par le formulaire de consentement signe.",
                basePrice = 12_000, durationHours = 1, categoryId = "seance"),
            Service(id = "svc_accompagnement", name = "Accompagnement", description = "Accompagnement personnalise sur rendez-vous.",
                basePrice = 15_000, durationHours = 1, categoryId = "accompagnement"),
        )
    }
}

/** Runs the stand-in alone on the port given as first argument, until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: error("usage: stubs.BackendStubKt <port>")
    val stub = BackendStub(port).start()
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println("Backend stub on ${stub.baseUrl}")
    Thread.currentThread().join()
}

// ── JSON helpers ─────────────────────────────────────────────────────────────

/** A refused request: status, message, error code, and the field it concerns for validation. */
private class Fail(val status: Int, override val message: String, val code: String, val field: String? = null) : Exception(message)

private fun invalid(field: String, message: String) = Fail(422, message, "validation", field)

private fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Enum<*> -> JsonPrimitive(v.name)
    is Iterable<*> -> JsonArray(v.map(::js))
    else -> JsonPrimitive(v.toString())
}

/** An object without its null entries: every nullable field of the app's models has a default. */
private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.filter { it.second != null }.associate { it.first to js(it.second) })

private fun iso(ms: Long?) = ms?.let { Instant.ofEpochMilli(it).toString() }

private fun round1(x: Double) = Math.round(x * 10) / 10.0

private fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

private fun JsonObject.req(k: String): String = str(k)?.trim()?.takeIf { it.isNotEmpty() } ?: throw invalid(k, "Champ requis")

private fun JsonObject.int(k: String): Int? = str(k)?.let { it.toIntOrNull() ?: throw invalid(k, "Nombre entier attendu") }

private fun JsonObject.dbl(k: String): Double? = str(k)?.let { it.toDoubleOrNull() ?: throw invalid(k, "Nombre attendu") }

private fun JsonObject.bool(k: String): Boolean? = str(k)?.let { it.toBooleanStrictOrNull() ?: throw invalid(k, "Booleen attendu") }

private fun JsonObject.list(k: String): List<String>? = when (val v = this[k]) {
    null, JsonNull -> null
    is JsonArray -> v.map { (it as? JsonPrimitive)?.content ?: throw invalid(k, "Liste de textes attendue") }
    else -> throw invalid(k, "Liste attendue")
}

private fun JsonObject.time(k: String): Long =
    runCatching { OffsetDateTime.parse(req(k)).toInstant().toEpochMilli() }.getOrElse { throw invalid(k, "Date ISO-8601 attendue") }

private inline fun <reified E : Enum<E>> enumArg(v: String, field: String): E =
    enumValues<E>().firstOrNull { it.name == v } ?: throw invalid(field, "Valeur inconnue : $v")
