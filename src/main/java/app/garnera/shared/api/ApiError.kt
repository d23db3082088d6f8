/*
 * Turns an HTTP status and a raw response body into a typed exception, each subclass carrying a
 * default French message. fromStatus picks the subclass by status and gets the text from
 * extractMessage. For 400 and 422 it also gets per-field messages from extractFieldErrors. Both
 * helpers parse the body with a lenient Json and share parseDetails to read error.details. Any
 * parse failure falls back to the default message or an empty map.
 */
package app.garnera.shared.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Mapping des codes HTTP vers classes typées + extraction du message backend.
 */
sealed class ApiError(
  message: String,
) : Exception(message) {

  class Network(message: String = "Probleme de connexion") : ApiError(message)
  class Unauthorized(message: String = "Non authentifie") : ApiError(message)
  class Forbidden(message: String = "Acces refuse") : ApiError(message)
  class NotFound(message: String = "Ressource introuvable") : ApiError(message)
  class RateLimited(message: String = "Trop de requetes") : ApiError(message)
  class Server(val statusCode: Int, message: String = "Erreur serveur") : ApiError(message)
  class Validation(val fields: Map<String, String>, message: String = "Donnees invalides") : ApiError(message)
  class Unknown(message: String = "Erreur inconnue") : ApiError(message)

  companion object {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Extrait les détails si présents.
     * Retourne la map {field → message} ET le résumé textuel "field: message ; ...".
     */
    private fun parseDetails(err: kotlinx.serialization.json.JsonObject): Pair<Map<String, String>, String?> {
      // A missing or non-array details gives an empty map and a null summary. Entries that are not
      // objects, or lack a primitive field or message, are skipped. A repeated field keeps its
      // last message in the map, while both messages appear in the summary.
      val details = err["details"] as? JsonArray ?: return emptyMap<String, String>() to null
      val map = mutableMapOf<String, String>()
      val summary = mutableListOf<String>()
      for (el in details) {
        val obj = el as? kotlinx.serialization.json.JsonObject ?: continue
        val field = (obj["field"] as? JsonPrimitive)?.content ?: continue
        val msg = (obj["message"] as? JsonPrimitive)?.content ?: continue
        map[field] = msg
        summary += "$field: $msg"
      }
      // Example: entries email/required and age/too low give "email: required ; age: too low".
      // With no valid entry the result is null, so callers can leave the suffix off.
      val resumeText = summary.takeIf { it.isNotEmpty() }?.joinToString(" ; ")
      return map to resumeText
    }

    /**
     * Extrait un message lisible depuis le body JSON ou le fallback.
     * Couvre les formats : {"error":{"message":"..."}}, {"error":"...string"}, {"message":"..."}.
     * Concatène les détails ("field: message") si présents.
     */
    private fun extractMessage(body: String?, fallback: String): String {
      if (body.isNullOrBlank()) return fallback
      // Invalid JSON, or a root that is not an object, throws inside runCatching and yields the
      // fallback.
      return runCatching {
        val root = json.parseToJsonElement(body).jsonObject
        val err = root["error"]
        when {
          err == null || err is kotlinx.serialization.json.JsonNull ->
            (root["message"] as? JsonPrimitive)?.content ?: fallback
          err is kotlinx.serialization.json.JsonObject -> {
            // Prefers error.message, then error.code, then the fallback. For example,
            // {"error":{"code":"E1","details":[{"field":"x","message":"bad"}]}} gives "E1 — x:
            // bad".
            val base = (err["message"] as? JsonPrimitive)?.content
              ?: (err["code"] as? JsonPrimitive)?.content
              ?: fallback
            val (_, summary) = parseDetails(err)
            if (summary != null) "$base — $summary" else base
          }
          // A string error is returned as is, while an array error falls through to the fallback.
          err is JsonPrimitive -> err.content
          else -> fallback
        }
      }.getOrDefault(fallback)
    }

    /** Extrait la map `error.details: [{ field, message }]`. */
    private fun extractFieldErrors(body: String?): Map<String, String> {
      if (body.isNullOrBlank()) return emptyMap()
      return runCatching {
        // Because runCatching is inline, these returns leave extractFieldErrors itself, not just
        // the lambda.
        val err = json.parseToJsonElement(body).jsonObject["error"] as? kotlinx.serialization.json.JsonObject
          ?: return emptyMap()
        return parseDetails(err).first
      }.getOrDefault(emptyMap())
    }

    /** Mappe un status HTTP + body brut vers l'erreur typee. */
    fun fromStatus(status: Int, body: String?): ApiError = when (status) {
      400 -> Validation(extractFieldErrors(body), extractMessage(body, "Donnees invalides"))
      401 -> Unauthorized(extractMessage(body, "Non authentifie"))
      403 -> Forbidden(extractMessage(body, "Acces refuse"))
      404 -> NotFound(extractMessage(body, "Ressource introuvable"))
      422 -> Validation(extractFieldErrors(body), extractMessage(body, "Donnees invalides"))
      429 -> RateLimited(extractMessage(body, "Trop de requetes"))
      in 405..499 -> Unknown(extractMessage(body, "Erreur $status"))
      in 500..599 -> Server(status, extractMessage(body, "Erreur serveur"))
      else -> Unknown("HTTP $status")
    }
  }
}
