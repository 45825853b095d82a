/*
 * Exposes the branch's tables as a LiveData that refreshes itself from ApiService.getTables
 * whenever it gains its first active observer, so no load call is needed.
 */
package com.dradalix.android.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalix.android.data.ApiService
import com.dradalix.android.model.result.Table
import com.dradalix.android.utility.catching
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The branch's tables, held for the activity.
 */
@HiltViewModel
class TableViewModel @Inject constructor(private val api: ApiService) : ViewModel() {
    /** Read from the server each time a screen starts watching; a failed read keeps the last tables. */
    val tables: LiveData<List<Table>> = object : MutableLiveData<List<Table>>() {
        override fun onActive() {
            // Each activation starts its own fetch, and when fetches overlap the last one to
            // finish sets the value. viewModelScope runs on the main dispatcher, so assigning
            // value directly is allowed.
            viewModelScope.launch { catching { api.getTables() }.onSuccess { value = it } }
        }
    }
}
