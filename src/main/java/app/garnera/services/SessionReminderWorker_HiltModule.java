/*
 * Registers SessionReminderWorker's assisted factory in a string-keyed map, using the worker's
 * fully qualified class name as the key.
 */
package app.garnera.services;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SessionReminderWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("app.garnera.services.SessionReminderWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      SessionReminderWorker_AssistedFactory factory);
}
