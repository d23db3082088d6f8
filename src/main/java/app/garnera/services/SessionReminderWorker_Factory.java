/*
 * Builds SessionReminderWorker from only the Context and WorkerParameters given on each call, so
 * it holds no providers.
 */
package app.garnera.services;

import android.content.Context;

import androidx.work.WorkerParameters;

public final class SessionReminderWorker_Factory {
  public SessionReminderWorker_Factory() {
  }

  public SessionReminderWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params);
  }

  public static SessionReminderWorker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionReminderWorker newInstance(Context appContext, WorkerParameters params) {
    return new SessionReminderWorker(appContext, params);
  }

  /**
   * Creates the single shared factory when create is first called, relying on JVM class
   * initialisation to build it exactly once.
   */
  private static final class InstanceHolder {
    static final SessionReminderWorker_Factory INSTANCE = new SessionReminderWorker_Factory();
  }
}
