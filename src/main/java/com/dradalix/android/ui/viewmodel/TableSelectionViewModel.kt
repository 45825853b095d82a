/*
 * Runs one table selection at a time through OrderRepository.selectTable in viewModelScope.
 * select() stores the request and posts a Loading event at once. When the call ends, it clears the
 * stored request before posting Success or Error, so an observer of the final event already sees
 * getRequest() as null and can select again. Each event wraps a Result that pairs the request with
 * its state, and it is consumed once through LiveDataHelper.Event.
 */
package com.dradalix.android.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dradalix.android.R
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.model.UIState
import com.dradalix.android.model.result.Order
import com.dradalix.android.utility.LiveDataHelper
import com.dradalix.android.utility.TableSelectionContext
import com.dradalix.android.utility.catching
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Sends one table choice at a time to the server. Each state of a request comes as a one-shot
 * event carrying the request, so the screen can match it.
 */
@HiltViewModel
class TableSelectionViewModel @Inject constructor(
    application: Application,
    private val orderRepository: OrderRepository,
) : AndroidViewModel(application) {
    class Result(val request: TableSelectionContext, val state: UIState<Order>)

    private var request: TableSelectionContext? = null
    private val _result = MutableLiveData<LiveDataHelper.Event<Result>>()
    val result: LiveData<LiveDataHelper.Event<Result>> = _result

    /** The request still waiting for the server, if any. */
    fun getRequest(): TableSelectionContext? = request

    /** Ignored while another request is waiting. */
    fun select(request: TableSelectionContext) {
        // A call made while another request is pending is dropped with no event, even when it
        // names a different table.
        if (this.request != null) return
        this.request = request
        _result.value = LiveDataHelper.Event(Result(request, UIState.Loading(R.string.selecting_table)))
        viewModelScope.launch {
            // catching rethrows cancellation, so if the ViewModel is cleared mid-call no final
            // event is posted. Any other exception becomes a generic Error with the string
            // resource, not the exception's message.
            val state = catching<UIState<Order>> { UIState.Success(orderRepository.selectTable(request)) }
                .getOrElse { UIState.Error(getApplication<Application>().getString(R.string.error_select_table)) }
            this@TableSelectionViewModel.request = null
            _result.value = LiveDataHelper.Event(Result(request, state))
        }
    }
}
