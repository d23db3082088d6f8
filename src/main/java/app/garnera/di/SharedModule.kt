/*
 * Hilt module that creates one instance each of the token store, the API client and the
 * repositories for the app's singleton component. The client reads the access token through a
 * lambda over the store, so tokens written later by AuthRepository are seen without rebuilding the
 * client. On an unauthorized response the client calls back into AuthRepository. AuthRepository is
 * itself built from this same client and store, so a Provider breaks that cycle.
 */
package app.garnera.di

import android.content.Context

import app.garnera.BuildConfig
import app.garnera.data.AppPrefs
import app.garnera.data.AuthEvent
import app.garnera.data.AuthEventBus
import app.garnera.shared.api.ApiClient
import app.garnera.shared.repository.ActivityFeedRepository
import app.garnera.shared.repository.AnalyticsRepository
import app.garnera.shared.repository.AuthRepository
import app.garnera.shared.repository.BookingRepository
import app.garnera.shared.repository.BuddyRepository
import app.garnera.shared.repository.ConsentRepository
import app.garnera.shared.repository.MessageRepository
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.repository.ReportRepository
import app.garnera.shared.repository.ReviewRepository
import app.garnera.shared.repository.SOSRepository
import app.garnera.shared.repository.ServiceRepository
import app.garnera.shared.repository.TokenStore
import app.garnera.shared.util.platformUserAgent

import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Provider
import javax.inject.Singleton

/**
 * Token persistence via EncryptedTokenStore (Android Keystore), the API client
 * and the shared repositories.
 */
@dagger.Module
@InstallIn(SingletonComponent::class)
object SharedModule {
	/** Backend base URL: system property `garnera.baseUrl`, else BuildConfig.BASE_URL. */
	private val BASE_URL: String get() = System.getProperty("garnera.baseUrl") ?: BuildConfig.BASE_URL

	/**
	 * A singleton, so the client's token lambda and AuthRepository work on the same
	 * EncryptedTokenStore instance.
	 */
	@Provides @Singleton
	fun tokenStore(@ApplicationContext ctx: Context): TokenStore = EncryptedTokenStore(ctx)

	/**
	 * BASE_URL is a getter that is read when this provider runs, and the client is a singleton, so
	 * a system property set after the client is first created has no effect.
	 */
	@Provides @Singleton
	fun apiClient(
		tokenStore: TokenStore,
		authRepoProvider: Provider<AuthRepository>,
		bus: AuthEventBus,
	): ApiClient = ApiClient(
		baseUrl = BASE_URL,
		tokenProvider = { tokenStore.read() },
		userAgent = platformUserAgent(),
		// Lazy AuthRepository lookup avoids a circular DI dependency:
		// AuthRepository → ApiClient (constructor) ← ApiClient (provider factory).
		// Provider<AuthRepository> defers resolution until the refresh handler runs.
		// On refresh failure, emit LoggedOut.
		onUnauthorized = {
			val newToken = authRepoProvider.get().refreshAccessToken()
			if (newToken == null) {
				// Only a null refresh result publishes LoggedOut; a non-null token is handed back
				// to the client instead.
				bus.publish(AuthEvent.LoggedOut)
			}
			newToken
		},
	)

	/**
	 * This is the instance that the Provider in apiClient resolves to, and it shares the same
	 * client and token store.
	 */
	@Provides @Singleton
	fun authRepo(api: ApiClient, store: TokenStore): AuthRepository = AuthRepository(api, store)

	@Provides @Singleton
	fun bookingRepo(api: ApiClient): BookingRepository = BookingRepository(api)

	@Provides @Singleton
	fun profileRepo(api: ApiClient): ProfileRepository = ProfileRepository(api)

	@Provides @Singleton
	fun messageRepo(api: ApiClient): MessageRepository = MessageRepository(api)

	@Provides @Singleton
	fun consentRepo(api: ApiClient): ConsentRepository = ConsentRepository(api)

	@Provides @Singleton
	fun serviceRepo(api: ApiClient): ServiceRepository = ServiceRepository(api)

	/** A user's check-in restarts the dead-man countdown that DeadManWorker reads. */
	@Provides @Singleton
	fun sosRepo(api: ApiClient, prefs: AppPrefs): SOSRepository = SOSRepository(api) {
		// Both prefs calls receive the same value that SOSRepository passes to this callback.
		prefs.resetEscalation(it)
		prefs.setLastCheckinTimestamp(it)
	}

	@Provides @Singleton
	fun reportRepo(api: ApiClient): ReportRepository = ReportRepository(api)

	@Provides @Singleton
	fun reviewRepo(api: ApiClient): ReviewRepository = ReviewRepository(api)

	/**
	 * Built with no arguments, so unlike the other repositories it does not use the API client.
	 */
	@Provides @Singleton
	fun activityFeedRepo(): ActivityFeedRepository = ActivityFeedRepository()

	@Provides @Singleton
	fun analyticsRepo(api: ApiClient): AnalyticsRepository = AnalyticsRepository(api)

	@Provides @Singleton
	fun buddyRepo(api: ApiClient): BuddyRepository = BuddyRepository(api)
}
