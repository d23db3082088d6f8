/*
 * Declares the factory type that Hilt's worker support uses to build SessionReminderWorker from a
 * Context and WorkerParameters.
 */
package app.garnera.services;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SessionReminderWorker_AssistedFactory extends WorkerAssistedFactory<SessionReminderWorker> {
}
