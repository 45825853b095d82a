/*
 * Runs the orders side of the home screen in Robolectric: picking a table for an eat-in order,
 * saving, reopening, discounting and deleting a take-out order, and refunding a paid order and
 * moving it to history. Each test starts the app through AppRule, goes through Continue and the
 * order-action dialog, and then waits on the server's records and on the recent-orders list.
 * Recent orders are found by the same label the app builds with OrderContextLabel, so the text
 * compared is the one shown. Server calls run asynchronously, which is why most checks go through
 * waitFor rather than a plain assert.
 */
package com.dradalix.android.orders

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.*
import com.dradalix.android.model.enums.*
import com.dradalix.android.ui.component.*
import com.dradalix.android.utility.OrderContextLabel
import java.util.UUID
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Tables, saved orders and the recent orders on the home screen, against the shop-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrdersScreenTest {
    @get:Rule val app = AppRule()

    private val model get() = app.homeModel
    /**
     * Looked up again on each use, since the list is rebuilt when orders change.
     */
    private val recent get() = app.view<RecyclerView>(R.id.order_list)

    /**
     * Taps a view by id inside a dialog found by its fragment tag.
     */
    private fun tap(dialog: String, id: Int) = app.tap(app.dialog(dialog).findViewById<View>(id))

    /** Continue, then the action's button in the order-action dialog. */
    private fun action(id: Int) {
        app.tap(R.id.continue_btn)
        tap("OrderActionDialog", id)
    }

    /**
     * Builds the order's label from the server's own daily count and id, matching what the list
     * shows.
     */
    private fun label(id: UUID) = app.server.order(id)!!.let { OrderContextLabel.order(it.daily_count, it.id.toString(), null) }

    private fun shows(id: UUID) = label(id) in app.texts(recent)

    private fun table(number: Int) {
        val text = OrderContextLabel.table(number, null)
        // The table list loads from the server, so the test waits until the table's label is
        // present before tapping it.
        app.waitFor { app.all(app.dialog("ChooseTableDialog"), text).isNotEmpty() }
        app.tap(text, app.dialog("ChooseTableDialog"))
    }

    /** Eat-in asks for a table and the server places the order there; a change of table moves it. The recent orders show as a grid and open none while the cart is started. */
    @Test
    fun aTableForAnEatInOrder() {
        app.launch()
        app.tap(R.id.new_eatin_order)
        // Table 2 holds the seed's open order: the server refuses it and the dialog stays.
        table(2)
        // The seed data keeps an open order at table 2, so the server refuses that table.
        app.waitFor { app.toast() == app.activity.getString(R.string.error_select_table) }
        assertTrue(app.isShown("ChooseTableDialog"))
        table(3)
        app.waitFor { model.isCartStarted(OrderType.EatIn) }
        assertFalse(app.isShown("ChooseTableDialog"))
        val id = model.getCart().id
        assertEquals(3, app.server.order(id)!!.table_number)
        // The server records the order on the table and the table's order id on the order.
        assertEquals(id, app.server.tables().single { it.table_number == 3 }.order_id)
        assertTrue("3" in app.text(R.id.cart_type))
        assertTrue(recent.layoutManager is DynamicSpanGridLayoutManager)
        // While a cart is started a recent order is not opened.
        app.tap(label(app.server.orders().single { it.is_order_active && it.table_number == 2 }.id), recent)
        assertEquals(app.activity.getString(R.string.error_edit_cart_started), app.toast())
        assertEquals(id, model.getCart().id)

        action(R.id.change_table_btn)
        table(5)
        app.waitFor { model.getCart().table_number == 5 }
        assertEquals(5, app.server.order(id)!!.table_number)
        // Moving frees the old table: table 3 has no order id any more.
        assertNull(app.server.tables().single { it.table_number == 3 }.order_id)
    }

    /** A take-out order saved, edited from the recent orders, discounted and deleted. */
    @Test
    fun saveEditDiscountDelete() {
        app.launch()
        app.tap(R.id.new_takeout_order)
        app.tap("نوشیدنی")
        app.tap("نوشیدنی سرد")
        // Limited to the item list so that no other view with the same text is tapped.
        app.tap("دوغ", app.view(R.id.item_list))
        tap("AddOrderRowDialog", R.id.save_btn)
        val id = model.getCart().id
        action(R.id.save_btn)
        app.waitFor { app.server.order(id) != null && shows(id) }
        // Saving hands the order to the server and leaves no take-out cart started.
        assertFalse(model.isCartStarted(OrderType.TakeOut))

        app.tap(label(id), recent)
        assertEquals(id, model.getCart().id)
        action(R.id.discount_btn)
        app.dialog("AddDiscountDialog").findViewById<PriceEditText>(R.id.discount).setText("10000")
        tap("AddDiscountDialog", R.id.apply_btn)
        app.waitFor { app.server.order(id)!!.discount == 10000.0 }

        action(R.id.delete_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Delete cancels the order and drops it from the recent list, and it is no longer active.
        app.waitFor { app.server.order(id)!!.status == OrderStatus.canceled && !shows(id) }
        assertFalse(app.server.order(id)!!.is_order_active)
        assertFalse(model.isCartStarted(OrderType.TakeOut))
    }

    /** A paid web order sounds the alert until the counter sees it, is refunded, then moved to history. */
    @Test
    fun refundAndMoveToHistory() {
        app.launch()
        // Saved as another client, so the order counts as unseen by this device.
        val paid = app.server.saveOrderAsOtherClient(app.server.sampleOrder(OrderType.TakeOut).apply { status = OrderStatus.paid }).id
        shadowOf(app.activity).clickMenuItem(R.id.action_refresh_orders)
        // Switches the recent list to take-out orders, where the paid order appears.
        app.tap(app.activity.getString(OrderType.TakeOut.toTitleId()), app.view(R.id.order_type_list))
        app.waitFor { shows(paid) }
        // An unseen paid order turns the alert sound on.
        assertTrue(model.playSound.value!!)

        app.tap(label(paid), recent)
        // Opening the order marks it seen on the server, and the sound turns off.
        app.waitFor { app.server.order(paid)!!.is_seen && model.playSound.value == false }
        action(R.id.refund_btn)
        tap("RefundDialog", R.id.refund_btn)
        app.waitFor { app.server.order(paid)!!.status == OrderStatus.refund && !app.isShown("RefundDialog") }
        // The refund covers the whole total, compared with zero tolerance.
        assertEquals(app.server.order(paid)!!.totalPrice, app.server.order(paid)!!.refund_price, 0.0)
        assertFalse(model.isCartStarted(OrderType.TakeOut))
        // The refunded order is still listed, now labelled as refunded.
        app.waitFor { app.activity.getString(R.string.order_refunded) in app.texts(recent) }

        app.tap(label(paid), recent)
        action(R.id.move_to_history_btn)
        // After moving to history the order is inactive and gone from the list.
        app.waitFor { !app.server.order(paid)!!.is_order_active && !shows(paid) }
    }
}
