/*
 * Supplies the WorkManager that WorkFactoryModule.workManager returns for a Context read from the
 * provider on each get. The static workManager method lets callers skip the provider.
 */
package app.garnera.services;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class WorkFactoryModule_WorkManagerFactory implements Factory<WorkManager> {
  private final Provider<Context> ctxProvider;

  public WorkFactoryModule_WorkManagerFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public WorkManager get() {
    return workManager(ctxProvider.get());
  }

  /**
   * Overload for javax.inject providers, which are adapted to Dagger's Provider type.
   */
  public static WorkFactoryModule_WorkManagerFactory create(javax.inject.Provider<Context> ctxProvider) {
    return new WorkFactoryModule_WorkManagerFactory(Providers.asDaggerProvider(ctxProvider));
  }

  public static WorkFactoryModule_WorkManagerFactory create(Provider<Context> ctxProvider) {
    return new WorkFactoryModule_WorkManagerFactory(ctxProvider);
  }

  public static WorkManager workManager(Context ctx) {
    // Throws instead of returning null if the module's workManager yields null.
    return Preconditions.checkNotNullFromProvides(WorkFactoryModule.INSTANCE.workManager(ctx));
  }
}
