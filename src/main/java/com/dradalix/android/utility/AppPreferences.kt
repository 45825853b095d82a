package com.dradalix.android.utility

import android.content.Context
import com.dradalix.android.BuildConfig
import com.dradalix.android.model.result.User
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the app keeps on the device.
 */
@Singleton
class AppPreferences @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getUserData(): User? = preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, User::class.java) }

    fun setUserData(user: User?) {
        preferences.edit().putString(KEY_USER, user?.let { gson.toJson(it) }).apply()
    }

    /**
     * The server's address: BuildConfig.ApiBaseUrl unless the api_base_url setting names another.
     */
    fun getApiBaseUrl(): String = preferences.getString(KEY_API_BASE_URL, null) ?: BuildConfig.ApiBaseUrl

    companion object {
        const val NAME = "app"
        const val KEY_USER = "user"
        const val KEY_API_BASE_URL = "api_base_url"
    }
}
