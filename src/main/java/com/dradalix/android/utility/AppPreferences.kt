/*
 * Keeps the signed-in user, an optional server address override and the printer list in one
 * private SharedPreferences file, with objects stored as Gson JSON strings. Writes use apply(), so
 * later reads through the same preferences see the new value at once while the disk write happens
 * in the background.
 */
package com.dradalix.android.utility

import android.content.Context
import com.dradalix.android.BuildConfig
import com.dradalix.android.model.local.Printer
import com.dradalix.android.model.result.User
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
        // Passing null puts a null string, which removes the key, so getUserData() then returns
        // null.
        preferences.edit().putString(KEY_USER, user?.let { gson.toJson(it) }).apply()
    }

    /**
     * The server's address: BuildConfig.ApiBaseUrl unless the api_base_url setting names another.
     */
    fun getApiBaseUrl(): String = preferences.getString(KEY_API_BASE_URL, null) ?: BuildConfig.ApiBaseUrl

    /**
     * The printers set up on this device.
     */
    fun getPrinters(): List<Printer> = preferences.getString(KEY_PRINTERS, null)
        ?.let { gson.fromJson<List<Printer>>(it, object : TypeToken<List<Printer>>() {}.type) }.orEmpty()

    fun setPrinters(printers: List<Printer>) {
        // An empty list is stored as "[]" and reads back as an empty list. A missing key also
        // gives empty through orEmpty().
        preferences.edit().putString(KEY_PRINTERS, gson.toJson(printers)).apply()
    }

    /**
     * AppRule writes KEY_API_BASE_URL into the NAME file directly, so renaming either one changes
     * what the tests configure.
     */
    companion object {
        const val NAME = "app"
        const val KEY_USER = "user"
        const val KEY_API_BASE_URL = "api_base_url"
        const val KEY_PRINTERS = "printers"
    }
}
