/*
 * Pays one order: it loads the order and pay methods once, and every add, update or delete of a
 * payment goes through request, which runs the change, reloads the payments and sets the selected
 * one. Each reload passes through setPayLogs, which restarts a delayed poll while pendingPrice is
 * above zero, so pending invoices refresh on their own until none remain. Every user-started
 * server call reports Loading, then Success or Error, on state. done closes the order through the
 * repository and emits a one-time result.
 */
package com.dradalix.android.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalix.android.R
import com.dradalix.android.data.ApiService
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.model.UIState
import com.dradalix.android.model.enums.PayLogInvoiceStatus
import com.dradalix.android.model.enums.PayMethodType
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.PayLog
import com.dradalix.android.model.result.PayMethod
import com.dradalix.android.utility.LiveDataHelper
import com.dradalix.android.utility.catching
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The order being paid (nav argument orderId), its payments as the shop server keeps them and the
 * pay methods. While an invoice waits for the customer, the payments are asked for again every
 * POLL_MS.
 */
@HiltViewModel
class PayViewModel @Inject constructor(
    private val api: ApiService,
    private val orderRepository: OrderRepository,
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The screen cannot work without orderId: a missing argument throws while the view model is
     * built.
     */
    private val orderId: UUID = savedStateHandle["orderId"]!!

    private val _order = MutableLiveData<Order>()
    val order: LiveData<Order> = _order

    private val _payMethods = MutableLiveData<List<PayMethod>>()
    val payMethods: LiveData<List<PayMethod>> = _payMethods

    private val _payLogs = MutableLiveData<List<PayLog>>()
    val payLogs: LiveData<List<PayLog>> = _payLogs

    /** The payment the form shows (null: a new one). Set again after each change; polls leave it alone. */
    private val _selected = MutableLiveData<UUID?>()
    val selected: LiveData<UUID?> = _selected

    private val _state = MutableLiveData<UIState<String>>()
    val state: LiveData<UIState<String>> = _state

    /** The order once done, and whether to print it. */
    private val _done = MutableLiveData<LiveDataHelper.Event<Pair<Order, Boolean>>>()
    val done: LiveData<LiveDataHelper.Event<Pair<Order, Boolean>>> = _done

    private var pollJob: Job? = null

    init {
        // Both loads share one call, and request then reads the payments too, which starts polling
        // if an invoice is pending. If the order fails, neither the pay methods nor the payments
        // are asked for.
        request(null) {
            _order.value = orderRepository.getOrder(orderId)
            _payMethods.value = api.getPayMethods()
        }
    }

    fun select(payLogId: UUID?) {
        _selected.value = payLogId
    }

    fun addPayLog(payMethod: PayMethod, amount: Double, phoneNumber: String? = null) = request(null) {
        api.addPayLog(orderId, PayLog(order_id = orderId, pay_method = payMethod, amount = amount, phone_number = phoneNumber))
    }

    /**
     * The edited payment stays selected after the reload, while add and delete return the form to
     * a new payment.
     */
    fun updatePayLog(payLog: PayLog) = request(payLog.id) {
        api.updatePayLog(payLog.id, payLog)
    }

    fun deletePayLog(payLog: PayLog) = request(null) {
        api.deletePayLog(payLog.id)
    }

    fun done(moveToHistory: Boolean, print: Boolean) = call {
        val order = orderRepository.doneOrder(orderId, moveToHistory)
        // Emitted only after doneOrder succeeds; a failure posts Error and no result.
        _done.value = LiveDataHelper.Event(order to print)
    }

    /** Runs the change, then reads the payments again and shows the payment given. */
    private fun request(select: UUID?, block: suspend () -> Unit) = call {
        block()
        // The list is always read again from the server instead of patched locally, so it matches
        // what the server stored.
        setPayLogs(api.getPayLogs(orderId))
        // Set after the list, so the selected id refers to a payment already in payLogs.
        _selected.value = select
    }

    /** Loading while the server call runs, then Success or Error with a readable text. */
    private fun call(block: suspend () -> Unit) = viewModelScope.launch {
        // Calls started close together share this one state, and whichever ends last sets the
        // final value.
        _state.value = UIState.Loading(R.string.loading)
        // Success carries an empty text: it only ends Loading.
        _state.value = catching { block() }.fold({ UIState.Success("") }, { UIState.Error(context.getString(R.string.connection_failed)) })
    }

    private fun setPayLogs(payLogs: List<PayLog>) {
        _payLogs.value = payLogs
        // Any earlier poll is cancelled so at most one waits at a time; a reload after a user
        // action restarts the wait.
        pollJob?.cancel()
        // Example: a ChicPay payment of 12.5 still PENDING gives 12.5, so a poll is scheduled;
        // once it is paid the sum is 0 and polling stops.
        if (pendingPrice(payLogs) > 0) {
            pollJob = viewModelScope.launch {
                // The poll touches neither state nor selected, so the form and any message stay as
                // they are.
                delay(POLL_MS)
                // A failed poll keeps the payments shown and tries again later
                setPayLogs(catching { api.getPayLogs(orderId) }.getOrDefault(payLogs))
            }
        }
    }

    companion object {
        /**
         * Five seconds between polls.
         */
        const val POLL_MS = 5000L

        /** Invoices sent and not paid yet. */
        fun pendingPrice(payLogs: List<PayLog>): Double = payLogs
            .filter { it.pay_method.type == PayMethodType.ChicPay && it.invoice_status == PayLogInvoiceStatus.PENDING }
            .sumOf { it.amount }

        /** What the cash given leaves over the amount, or null when it does not cover it; no cash (0) is the amount. */
        fun change(cash: Double, amount: Double): Double? = when {
            // Example: cash 20 against amount 12.5 gives 7.5, and cash 10 gives null. Cash of 0 or
            // less gives 0.0, meaning no cash was typed.
            cash <= 0 -> 0.0
            cash >= amount -> cash - amount
            else -> null
        }
    }
}
