package com.dradalix.android.orders

import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.model.result.Table
import com.dradalix.android.ui.dialog.OrderActionDialog.Companion.actions
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.ChangeTable
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Clear
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Delete
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Discount
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.MoveToOrdersHistory
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Pay
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Print
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Refund
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction.Save
import com.dradalix.android.utility.TableSelectionContext
import com.dradalix.android.utility.TableSelectionPolicy
import com.dradalix.android.utility.UnseenOrderAttention
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules of J3, J7 and J8: the table-selection policy, the actions an order offers, the
 * unseen-order pulse.
 */
class OrdersRulesTest {
    private val user = UUID.randomUUID()
    private val branch = UUID.randomUUID()
    private val cart = UUID.randomUUID()
    private val table = Table(UUID.randomUUID(), 3)

    private fun request(orderId: UUID? = null) = TableSelectionContext(UUID.randomUUID(), user, branch, cart, orderId, table)

    private fun placed(id: UUID, tableId: UUID = table.id) = Order(OrderType.EatIn).apply {
        this.id = id
        table_id = tableId
    }

    @Test
    fun tableSelectionPolicy() {
        val request = request()
        assertTrue(TableSelectionPolicy.sameOwner(request, user, branch, cart))
        assertFalse(TableSelectionPolicy.sameOwner(request, null, branch, cart))
        assertFalse(TableSelectionPolicy.sameOwner(request, UUID.randomUUID(), branch, cart))
        assertFalse(TableSelectionPolicy.sameOwner(request, user, UUID.randomUUID(), cart))
        assertFalse(TableSelectionPolicy.sameOwner(request, user, branch, UUID.randomUUID()))
        // A new order: any order, but at the chosen table and for the same owner.
        assertTrue(TableSelectionPolicy.accepts(request, user, branch, cart, placed(cart)))
        assertFalse(TableSelectionPolicy.accepts(request, user, branch, cart, placed(cart, UUID.randomUUID())))
        assertFalse(TableSelectionPolicy.accepts(request, user, branch, UUID.randomUUID(), placed(cart)))
        // A named order must come back.
        val moved = request(UUID.randomUUID())
        assertTrue(TableSelectionPolicy.accepts(moved, user, branch, cart, placed(moved.orderId!!)))
        assertFalse(TableSelectionPolicy.accepts(moved, user, branch, cart, placed(UUID.randomUUID())))
    }

    @Test
    fun actionsFollowTheOrdersState() {
        fun order(type: OrderType, status: OrderStatus = OrderStatus.open, saved: Boolean = true, table: Int? = null) = Order(type).apply {
            this.status = status
            if (saved) created_at = "2024-05-01T12:00:00"
            table_number = table
            orderRows.add(OrderRow(count = 1, unitPrice = 1000.0))
        }
        assertEquals(listOf(Save, Pay, Print, Clear, Discount), actions(order(OrderType.TakeOut, saved = false)))
        assertEquals(listOf(Save, Pay, Print, Delete, Clear, Discount), actions(order(OrderType.TakeOut)))
        assertEquals(listOf(Save, Pay, Print, Delete, Clear, Discount, ChangeTable), actions(order(OrderType.EatIn, table = 3)))
        assertEquals(listOf(Print, Clear, Refund, MoveToOrdersHistory), actions(order(OrderType.EatIn, OrderStatus.paid, table = 3)))
        assertEquals(listOf(Print, Clear, MoveToOrdersHistory), actions(order(OrderType.Delivery, OrderStatus.refund)))
        assertEquals(listOf(Print, Clear), actions(order(OrderType.TakeOut, OrderStatus.canceled)))
    }

    @Test
    fun unseenOrdersPulseOnTheCounterWhileTheyAskForWork() {
        assertTrue(UnseenOrderAttention.shouldPulse(true, true, OrderStatus.open, true))
        assertTrue(UnseenOrderAttention.shouldPulse(true, true, OrderStatus.paid, true))
        assertFalse(UnseenOrderAttention.shouldPulse(false, true, OrderStatus.open, true))
        assertFalse(UnseenOrderAttention.shouldPulse(true, false, OrderStatus.open, true))
        assertFalse(UnseenOrderAttention.shouldPulse(true, true, OrderStatus.open, false))
        assertFalse(UnseenOrderAttention.shouldPulse(true, true, OrderStatus.canceled, true))
        assertFalse(UnseenOrderAttention.shouldPulse(true, true, OrderStatus.refund, true))
    }
}
