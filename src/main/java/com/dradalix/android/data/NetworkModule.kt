/*
 * Builds the one ApiService the app uses: Retrofit over OkHttp with a 10-second connect timeout
 * and a 30-second read timeout, and Gson for JSON. Retrofit rejects a base URL whose path does not
 * end in a slash, so the stored URL must end with one.
 */
package com.dradalix.android.data

import com.dradalix.android.utility.AppPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /** The base URL is read once, when the service is made. */
    @Provides
    @Singleton
    fun provideApiService(preferences: AppPreferences): ApiService = Retrofit.Builder()
        .baseUrl(preferences.getApiBaseUrl())
        .client(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
