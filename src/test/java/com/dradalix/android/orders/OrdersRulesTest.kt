/*
 * Checks three rule objects without any UI: TableSelectionPolicy, which decides whether an order
 * the server returns belongs to the table request that was made; the list of actions
 * OrderActionDialog offers for an order in a given state; and UnseenOrderAttention, which decides
 * when an unseen order pulses on the counter. Orders are built in memory with only the fields each
 * rule reads.
 */
package com.dradalix.android.orders

import com.dradalix.android.model.enums.*
import com.dradalix.android.model.result.*
import com.dradalix.android.ui.dialog.OrderActionDialog.Companion.actions
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.*
import com.dradalix.android.utility.*
import java.util.UUID
import org.junit.Assert.*
import org.junit.Test

/** The rules of tables and orders: the table-selection policy, the actions an order offers, the unseen-order pulse. */
class OrdersRulesTest {
    /**
     * Random ids, made again for each test because JUnit creates a new instance per test method.
     */
    private val user = UUID.randomUUID()
    private val branch = UUID.randomUUID()
    private val cart = UUID.randomUUID()
    private val table = Table(UUID.randomUUID(), 3)

    /**
     * A null orderId stands for a request that opens a new order at the table rather than moving
     * an existing one.
     */
    private fun request(orderId: UUID? = null) = TableSelectionContext(UUID.randomUUID(), user, branch, cart, orderId, table)

    /**
     * The order the server hands back, placed at the requested table unless another table id is
     * given.
     */
    private fun placed(id: UUID, tableId: UUID = table.id) = Order(OrderType.EatIn).apply {
        this.id = id
        table_id = tableId
    }

    @Test
    fun tableSelectionPolicy() = with(TableSelectionPolicy) {
        val request = request()
        val other = UUID.randomUUID()
        // Ownership needs all of user, branch and cart to match; a null user never matches.
        assertTrue(sameOwner(request, user, branch, cart))
        assertEquals(listOf(false, false, false, false), listOf(
            sameOwner(request, null, branch, cart),
            sameOwner(request, other, branch, cart),
            sameOwner(request, user, other, cart),
            sameOwner(request, user, branch, other),
        ))
        // A new order: any order, but at the chosen table and for the same owner.
        assertTrue(accepts(request, user, branch, cart, placed(cart)))
        assertFalse(accepts(request, user, branch, cart, placed(cart, other)))
        assertFalse(accepts(request, user, branch, other, placed(cart)))
        // A named order must come back.
        val moved = request(UUID.randomUUID())
        // A request that names an order accepts only that order coming back.
        assertTrue(accepts(moved, user, branch, cart, placed(moved.orderId!!)))
        assertFalse(accepts(moved, user, branch, cart, placed(other)))
    }

    @Test
    fun actionsFollowTheOrdersState() {
        fun order(type: OrderType, status: OrderStatus = OrderStatus.open, saved: Boolean = true, table: Int? = null) = Order(type).apply {
            this.status = status
            // A creation time marks the order as saved; an unsaved take-out order has no Delete.
            if (saved) created_at = "2024-05-01T12:00:00"
            table_number = table
            // One row, so the order is not empty.
            orderRows.add(OrderRow(count = 1, unitPrice = 1000.0))
        }
        assertEquals(listOf(Save, Pay, Print, Clear, Discount), actions(order(OrderType.TakeOut, saved = false)))
        assertEquals(listOf(Save, Pay, Print, Delete, Clear, Discount), actions(order(OrderType.TakeOut)))
        // ChangeTable appears only for an eat-in order that has a table.
        assertEquals(listOf(Save, Pay, Print, Delete, Clear, Discount, ChangeTable), actions(order(OrderType.EatIn, table = 3)))
        // Once paid, editing actions are gone and Refund and moving to history appear; a refunded
        // or canceled order cannot be refunded again.
        assertEquals(listOf(Print, Clear, Refund, MoveToOrdersHistory), actions(order(OrderType.EatIn, OrderStatus.paid, table = 3)))
        assertEquals(listOf(Print, Clear, MoveToOrdersHistory), actions(order(OrderType.Delivery, OrderStatus.refund)))
        assertEquals(listOf(Print, Clear), actions(order(OrderType.TakeOut, OrderStatus.canceled)))
    }

    @Test
    fun unseenOrdersPulseOnTheCounterWhileTheyAskForWork() {
        fun pulse(counter: Boolean = true, new: Boolean = true, status: OrderStatus = OrderStatus.open, active: Boolean = true) =
            UnseenOrderAttention.shouldPulse(counter, new, status, active)
        // Only an open or paid new order pulses, and only when it is on the counter and active;
        // any false flag or a canceled or refunded status stops it.
        assertEquals(listOf(true, true, false, false, false, false, false), listOf(
            pulse(), pulse(status = OrderStatus.paid), pulse(counter = false), pulse(new = false), pulse(active = false),
            pulse(status = OrderStatus.canceled), pulse(status = OrderStatus.refund),
        ))
    }
}
