/*
 * Loads the order history for a date range and optional status from ApiService page by page,
 * merging each page into one OrderList of eat-in, take-out and delivery orders. setDate and
 * setStatus reset paging through reload, which cancels any running load. loadMoreOrders asks for
 * the next page only when no page is loading. Results go to orderList and the load-more control to
 * pagingState; errors on later pages go to state so the list already shown stays.
 */
package com.dradalix.android.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalix.android.R
import com.dradalix.android.data.ApiService
import com.dradalix.android.model.UIState
import com.dradalix.android.model.local.OrderList
import com.dradalix.android.model.result.Order
import com.dradalix.android.utility.catching
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The orders created on one day, with an optional status filter, one list per order type. Pages
 * are appended to the lists as the load-more button asks for them.
 */
@HiltViewModel
class OrdersHistoryViewModel @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * The load-more button: shown while the server has more pages or a page failed, disabled while
     * a page loads, a retry while error is set.
     */
    data class PagingState(val showControl: Boolean = false, val loading: Boolean = false, val error: String? = null)

    private val _state = MutableLiveData<UIState<String>>()
    val state: LiveData<UIState<String>> = _state

    private val _orderList = MutableLiveData<UIState<OrderList>>()
    val orderList: LiveData<UIState<OrderList>> = _orderList

    private val _pagingState = MutableLiveData(PagingState())
    val pagingState: LiveData<PagingState> = _pagingState

    /**
     * Set only by setDate and sent as-is to getHistory.
     */
    private var from = ""
    private var to = ""
    private var status: String? = null
    /** The last page loaded; the next load asks for the one after it, so a failed page is asked again. */
    private var page = 0
    private var orders = OrderList()
    private var job: Job? = null

    fun setDate(start: String, end: String) {
        if (start == from && end == to) return
        from = start
        to = end
        reload()
    }

    /** A status name, or null for all. */
    fun setStatus(value: String?) {
        if (value == status) return
        status = value
        reload()
    }

    /** Ignored while a page loads. */
    fun loadMoreOrders() {
        // job is the last page load; once it has finished or been cancelled, the next load may
        // start.
        if (job?.isActive == true) return
        load()
    }

    fun updateLocalOrder(order: Order) {
        val replace = { list: List<Order>? -> list?.map { if (it.id == order.id) order else it } }
        // Only the order with the same id is replaced in each list; order and has_more are kept by
        // copy.
        orders = orders.copy(eat_in = replace(orders.eat_in), take_out = replace(orders.take_out), delivery = replace(orders.delivery))
        _orderList.value = UIState.Success(orders)
    }

    /** Starts again from the first page; a page still loading for the old filter is dropped. */
    private fun reload() {
        // Without the cancel, a page for the old filter could finish later and be appended to the
        // new list.
        job?.cancel()
        page = 0
        orders = OrderList()
        load()
    }

    private fun load() {
        // next is fixed at launch: after page 2 has loaded, a load asks for 3. A failed 3 leaves
        // page at 2, so a retry asks for 3 again.
        val next = page + 1
        job = viewModelScope.launch {
            // Only the first page replaces the list with Loading; later pages keep the list and
            // show loading on the control.
            if (next == 1) _orderList.value = UIState.Loading(R.string.loading)
            // The !! holds because _pagingState starts with a PagingState and is only ever set to
            // one.
            _pagingState.value = _pagingState.value!!.copy(loading = true)
            // Each page's lists are appended after those already held, with a null list counting
            // as empty; has_more comes from the latest page.
            catching { api.getHistory(from, to, status, next) }.onSuccess { result ->
                orders = OrderList(
                    orders.eat_in.orEmpty() + result.eat_in.orEmpty(),
                    orders.take_out.orEmpty() + result.take_out.orEmpty(),
                    orders.delivery.orEmpty() + result.delivery.orEmpty(),
                    result.has_more,
                )
                page = next
                _orderList.value = UIState.Success(orders)
                // A fresh PagingState clears loading and any earlier error.
                _pagingState.value = PagingState(showControl = result.has_more)
            }.onFailure {
                val message = context.getString(R.string.error_orders_history)
                // A failed first page leaves no list; a later one keeps the pages already shown.
                if (next == 1) _orderList.value = UIState.Error(message) else _state.value = UIState.Error(message)
                // After any failure the control stays shown, as a retry.
                _pagingState.value = PagingState(showControl = true, error = message)
            }
        }
    }
}
