/*
 * Keeps a cache of the branch's active orders and publishes it as two LiveData lists: all orders
 * newest first, and those the new-order alert should flag. Each read takes a lease from the
 * coordinator with beginRead, writes through applyRead and calls closeRead in finally. Each change
 * does the same with beginMutation, applyMutation and closeMutation, keyed by the order id. Every
 * cache write ends in publish, so observers always get the whole cache again after each change.
 */
package com.dradalix.android.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dradalix.android.model.result.Order
import com.dradalix.android.utility.AppHelper
import com.dradalix.android.utility.OrderCacheCoordinator
import com.dradalix.android.utility.TableSelectionContext
import com.dradalix.android.utility.UnseenOrderAttention
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The active orders of the branch, cached. The cache is only touched inside the coordinator's
 * applyRead/applyMutation/reset, so a read begun before a change cannot bring back the old order.
 * The calls throw what ApiService throws.
 */
@Singleton
class OrderRepository @Inject constructor(
    private val api: ApiService,
    private val coordinator: OrderCacheCoordinator,
) {
    /**
     * Keyed by the order id as a string, the same form the coordinator's id sets use.
     */
    private val cache = LinkedHashMap<String, Order>()
    /** Ids the refreshes have already reported. */
    private val known = mutableSetOf<String>()

    private val _orders = MutableLiveData<List<Order>>()
    /** The active orders, newest first. */
    val orders: LiveData<List<Order>> = _orders

    private val _unseenOrders = MutableLiveData<List<Order>>(emptyList())
    /** The cached orders nobody has seen yet that still ask for work (the new-order alert). */
    val unseenOrders: LiveData<List<Order>> = _unseenOrders

    /** Reads the active orders into the cache; returns the unseen ones no earlier refresh reported. */
    suspend fun refreshCurrentOrders(): List<Order> {
        val lease = coordinator.beginRead()
        try {
            val read = api.getCurrentOrders()
            // When the coordinator marks the read authoritative, the cache is cleared first, so
            // orders missing from this read disappear. Only accepted ids are written, and a null
            // from applyRead makes the refresh return an empty list.
            return coordinator.applyRead(lease, read.map { it.id.toString() }.toSet(), replace = true) { accepted, authoritative ->
                if (authoritative) cache.clear()
                read.filter { it.id.toString() in accepted }.forEach { cache[it.id.toString()] = it }
                publish()
                // known.add returns true only the first time an id goes in, so an unseen order is
                // reported once: if A stays unseen across two refreshes, the first returns A and
                // the second returns nothing.
                read.filter { it.isNew && known.add(it.id.toString()) }
            } ?: emptyList()
        } finally {
            coordinator.closeRead(lease)
        }
    }

    suspend fun getOrder(id: UUID): Order {
        // Changes to one order go in turn: a save of this order still under way (Pay saves, then
        // opens the pay screen) reaches the server before this read.
        coordinator.closeMutation(coordinator.beginMutation(id.toString()))
        val lease = coordinator.beginRead()
        try {
            val order = api.getOrder(id)
            // The order is returned even when the coordinator does not accept it; in that case
            // this read leaves the cache untouched.
            coordinator.applyRead(lease, setOf(id.toString())) { accepted, _ ->
                if (id.toString() in accepted) store(order)
            }
            return order
        } finally {
            coordinator.closeRead(lease)
        }
    }

    suspend fun saveOrder(order: Order): Order = mutate(order.id) { api.saveOrder(order) }

    suspend fun deleteOrder(id: UUID): Order = mutate(id) { api.deleteOrder(id) }

    suspend fun moveToHistory(id: UUID): Order = mutate(id) { api.moveToHistory(id) }

    suspend fun seenOrder(id: UUID): Order = mutate(id) { api.seenOrder(id) }

    suspend fun refundOrder(id: UUID, amount: Double): Order = mutate(id) { api.refundOrder(id, RefundBody(amount)) }

    suspend fun doneOrder(id: UUID, moveToHistory: Boolean): Order = mutate(id) { api.doneOrder(id, moveToHistory) }

    /** The order placed at the table; the request names no order when a new one is made. */
    suspend fun selectTable(request: TableSelectionContext): Order = mutate(request.orderId) { api.selectTable(request) }

    /** Drops the cache (sign-out or branch change). Reads and changes running now are not applied. */
    suspend fun reset() {
        coordinator.reset {
            cache.clear()
            // Clearing known means orders already reported are reported again by the next refresh.
            known.clear()
            publish()
        }
    }

    private suspend fun mutate(orderId: UUID?, call: suspend () -> Order): Order {
        // A null orderId, as for a table request that makes a new order, still takes a mutation
        // lease, and the id from the server's answer is the one applied.
        val lease = coordinator.beginMutation(orderId?.toString())
        try {
            val order = call()
            coordinator.applyMutation(lease, order.id.toString()) { store(order) }
            return order
        } finally {
            coordinator.closeMutation(lease)
        }
    }

    private fun store(order: Order) {
        // An order the server marks inactive is removed instead of stored, so the cache holds only
        // active orders.
        if (order.is_order_active) cache[order.id.toString()] = order else cache.remove(order.id.toString())
        publish()
    }

    private fun publish() {
        // Sorting compares the created_at strings, newest first.
        val list = cache.values.sortedByDescending { it.created_at }
        // postValue lets publish run off the main thread; if several posts come before the main
        // thread runs, only the last is delivered.
        _orders.postValue(list)
        // The alert list filters the same sorted list, so it also stays newest first.
        _unseenOrders.postValue(list.filter { UnseenOrderAttention.shouldPulse(AppHelper.isCounter(), it.isNew, it.status, it.is_order_active) })
    }
}
