package app.garnera.shared.repository

/**
 * Stockage minimal et synchrone de deux jetons :
 *   • jeton principal (access) ;
 *   • jeton de rafraîchissement (refresh).
 */
interface TokenStore {
    /** Enregistre le token courant (`null` pour effacer). */
    fun write(token: String?)

    /** Récupère le token courant, ou null. */
    fun read(): String?

    /** Enregistre le refresh token. */
    fun writeRefresh(token: String?)

    /** Récupère le refresh token, ou null. */
    fun readRefresh(): String?
}
