package app.garnera.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bus global d'événements d'authentification.
 *
 * Les abonnés observent [events] ; la publication se fait via coroutine.
 */
@Singleton
class AuthEventBus @Inject constructor() {
  /**
   * Without subscribers, emitted events are dropped; emit suspends only once 16 undelivered events
   * are buffered.
   */
  private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 16)

  val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

  suspend fun publish(event: AuthEvent) {
    _events.emit(event)
  }
}
