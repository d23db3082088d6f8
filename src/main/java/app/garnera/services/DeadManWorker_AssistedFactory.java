/*
 * Declares the factory type that Hilt's worker support uses to build DeadManWorker from a Context
 * and WorkerParameters.
 */
package app.garnera.services;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DeadManWorker_AssistedFactory extends WorkerAssistedFactory<DeadManWorker> {
}
