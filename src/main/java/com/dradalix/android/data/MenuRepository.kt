/*
 * Loads the menu from the server and keeps the last one in LiveData; postValue lets load run on
 * any thread, and a failed call leaves the old menu in place.
 */
package com.dradalix.android.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dradalix.android.model.result.Menu
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MenuRepository @Inject constructor(private val api: ApiService) {
    private val _menu = MutableLiveData<Menu>()
    /** The menu as last loaded. */
    val menu: LiveData<Menu> = _menu

    suspend fun load(): Menu = api.getMenu().also { _menu.postValue(it) }
}
