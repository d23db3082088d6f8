package app.garnera.data

/** Événements d'authentification émis sur le bus global. */
sealed interface AuthEvent {
  /** L'utilisateur s'est déconnecté. */
  data object LoggedOut : AuthEvent
  /** Le token a expiré. */
  data object TokenExpired : AuthEvent
}
