/*
 * Provides WorkManager wiring for dependency injection. It supplies one singleton Configuration
 * that creates workers through the Hilt worker factory, and a WorkManager taken from the
 * application context.
 */
package app.garnera.services

import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object WorkFactoryModule {

  @Provides
  @Singleton
  fun workConfiguration(factory: HiltWorkerFactory): Configuration =
    Configuration.Builder().setWorkerFactory(factory).build()

  /**
   * This binding is unscoped, so each injection point calls getInstance again instead of holding a
   * cached reference from this module.
   */
  @Provides
  fun workManager(@ApplicationContext ctx: Context): WorkManager =
    WorkManager.getInstance(ctx)
}
