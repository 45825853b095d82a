/*
 * Runs the device's refresh on the owner's lifecycle scope. While the owner is at least started, a
 * loop loads the session once, then calls sync every PERIOD_MS. Stopping the owner cancels the
 * loop, and the next start begins again with a session load. refreshAllNow runs the same steps
 * once on demand and posts a localized result message to refreshResult.
 */
package com.dradalix.android.ui

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dradalix.android.R
import com.dradalix.android.data.ApiService
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.data.SessionRepository
import com.dradalix.android.utility.AppPreferences
import com.dradalix.android.utility.CrashReporter
import com.dradalix.android.utility.LiveDataHelper
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.catching
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the device in step with the server while the owner is started: the user and the branch on
 * each start, then the recent orders and the crash reports waiting for upload every PERIOD_MS.
 * refreshAllNow does all of it at once and reports the result.
 */
class SyncWorker(
    private val owner: LifecycleOwner,
    private val context: Context,
    private val session: SessionRepository,
    private val orders: OrderRepository,
    private val api: ApiService,
    private val preferences: AppPreferences,
) {
    private val _refreshResult = MutableLiveData<LiveDataHelper.Event<String>>()
    val refreshResult: LiveData<LiveDataHelper.Event<String>> = _refreshResult

    init {
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                catching { session.load() }
                while (true) {
                    catching { sync() }
                    // The delay is cancelled with the loop when the owner stops, so no sync runs
                    // while the owner is stopped.
                    delay(PERIOD_MS)
                }
            }
        }
    }

    fun refreshAllNow() {
        owner.lifecycleScope.launch {
            // Any Exception from loading the session or syncing becomes the sync_failed message.
            val message = try {
                session.load()
                val newOrders = sync()
                if (newOrders > 0) {
                    // For example, 3 new orders give sync_new_orders filled with
                    // formatPersianNumber(3); 0 gives sync_orders_updated.
                    context.getString(R.string.sync_new_orders, NumberHelper.formatPersianNumber(newOrders))
                } else {
                    context.getString(R.string.sync_orders_updated)
                }
            } catch (e: Exception) {
                context.getString(R.string.sync_failed)
            }
            // Setting value directly works because lifecycleScope runs on the main thread.
            _refreshResult.value = LiveDataHelper.Event(message)
        }
    }

    /** Refreshes the recent orders, uploads the user's crash reports; returns how many new orders arrived. */
    private suspend fun sync(): Int {
        val newOrders = orders.refreshCurrentOrders().size
        // Without a stored user, crash reports stay pending and only the order count is returned.
        val userId = preferences.getUserData()?.id?.toString() ?: return newOrders
        CrashReporter.pending(userId).forEach { event ->
            val answer = api.sendCrashReport(event)
            // A report is acknowledged with true only when the server accepted it and echoed the
            // same id; otherwise it gets false.
            CrashReporter.acknowledge(event.id, answer.accepted && answer.id == event.id)
        }
        return newOrders
    }

    companion object {
        const val PERIOD_MS = 30_000L
    }
}
