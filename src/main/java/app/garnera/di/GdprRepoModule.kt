/*
 * Hilt module that supplies one GdprRepository to the app's singleton component, built on the
 * ApiClient that SharedModule provides, so it shares that client's base URL and token handling.
 */
package app.garnera.di

import app.garnera.shared.api.ApiClient
import app.garnera.shared.repository.GdprRepository

import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * GDPR repository DI wiring, kept separate from SharedModule.
 */
@dagger.Module
@InstallIn(SingletonComponent::class)
object GdprRepoModule {

    @Provides @Singleton
    fun gdprRepo(api: ApiClient): GdprRepository = GdprRepository(api)
}
