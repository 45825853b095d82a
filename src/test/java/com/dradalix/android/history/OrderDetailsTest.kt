/*
 * Drives the app from home into the history and onto a tapped order's details dialog. It checks
 * the dialog's change list, the rows of the selected change by type, that is_seen is set, and that
 * edit, clear and print all lead back home. An edit is refused once that order type's cart is
 * already started. The second test calls buildHistory directly: type 1 is a header, type 2 an item
 * row and type 3 a deal grouped by group_id.
 */
package com.dradalix.android.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.*
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.*
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.adapter.HistoryRowAdapter
import com.dradalix.android.ui.dialog.OrderDetailsDialog
import com.dradalix.android.ui.fragment.*
import com.dradalix.android.utility.OrderContextLabel
import java.util.UUID
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

/** An order's changes and rows, and its edit, print and clear going to home. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest {
    @get:Rule val app = AppRule()

    /** From home to the history, then the order's details. */
    private fun open(label: String): View {
        app.tap(R.id.orders_history_btn)
        // The seed has two take-out orders, so waiting for both keeps the tap from running before
        // the row is there.
        app.waitFor { app.screen is OrdersHistoryFragment && app.view<RecyclerView>(R.id.takeout_list).adapter!!.itemCount == 2 }
        app.tap(label, app.view(R.id.takeout_list))
        // Returns the view of the dialog found by its tag.
        return app.dialog("OrderDetailsDialog")
    }

    @Test
    fun aTappedOrderShowsItsChangesAndItsActionsReachHome() {
        // Order #3 (take-out) edited by another client: two changes, the first with its two rows.
        val order = app.server.orders().first { it.daily_count == 3 }
        // Adding a row and saving as another client records a second change on the order.
        order.orderRows.add(app.server.sampleOrder(OrderType.TakeOut).orderRows[0])
        app.server.saveOrderAsOtherClient(order)
        val label = OrderContextLabel.order(3, order.id.toString(), null)
        app.launch()

        var dialog = open(label)
        assertTrue(dialog.findViewById<TextView>(R.id.title).text.contains(label))
        val changes = dialog.findViewById<RecyclerView>(R.id.change_list)
        app.waitFor { changes.adapter!!.itemCount == 2 }
        val rows = dialog.findViewById<RecyclerView>(R.id.row_list).adapter as HistoryRowAdapter
        // The change selected on opening shows a header and three item rows. Tapping the change
        // with that text switches to its two rows.
        assertEquals(listOf(1, 2, 2, 2), rows.getSelectedHistory().rows.map { it.type })
        app.tap("ثبت سفارش", app.layout(changes.rootView))
        assertEquals(listOf(1, 2, 2), rows.getSelectedHistory().rows.map { it.type })
        // A second change tapped before the next frame is dropped; the first one's rows show.
        app.click(changes.getChildAt(0))
        app.click(changes.getChildAt(1))
        assertEquals(listOf(1, 2, 2, 2), rows.getSelectedHistory().rows.map { it.type })
        // Opening it marked it seen.
        app.waitFor { app.server.order(order.id)!!.is_seen }

        app.tap(dialog.findViewById<View>(R.id.edit_btn))
        app.waitFor { app.screen is HomeFragment }
        // A function, so that each call reads the take-out cart as it is at that moment.
        fun cart() = app.homeModel.getCart(OrderType.TakeOut).id
        assertEquals(order.id, cart())

        // Its take-out cart is started now: the edit is refused and the screen stays.
        dialog = open(label)
        app.tap(dialog.findViewById<View>(R.id.edit_btn))
        assertEquals(app.activity.getString(R.string.error_edit_cart_started), app.toast())
        assertTrue(app.screen is OrdersHistoryFragment)
        // Clear goes home and starts the take-out cart afresh, so its id no longer matches the
        // order.
        app.tap(dialog.findViewById<View>(R.id.clear_btn))
        app.waitFor { app.screen is HomeFragment }
        assertNotEquals(order.id, cart())

        app.tap(open(label).findViewById<View>(R.id.print_btn))
        // Print returns to home and opens PrintDialog there.
        app.waitFor { app.screen is HomeFragment && app.isShown("PrintDialog") }
    }

    @Test
    fun aChangeShowsItsItemsThenItsDealsUnderHeaders() {
        val deal = UUID.randomUUID()
        val group = UUID.randomUUID()
        // a and b are plain items. d1 and d2 share both the deal and the group, and e1 has the
        // same deal under another group, so it becomes a separate deal entry.
        val rows = listOf(
            OrderRow(item_name = "a"),
            OrderRow(item_name = "d1", deal_id = deal, group_id = group),
            OrderRow(item_name = "b"),
            OrderRow(item_name = "d2", deal_id = deal, group_id = group),
            OrderRow(item_name = "e1", deal_id = deal, group_id = UUID.randomUUID()),
        )
        val context = RuntimeEnvironment.getApplication()
        val history = OrderDetailsDialog.buildHistory(context, rows).rows
        // Items come first under their header, then deals under theirs, whatever the input order:
        // header, a, b, header, (d1, d2), (e1).
        assertEquals(listOf(1, 2, 2, 1, 3, 3), history.map { it.type })
        assertEquals(context.getString(R.string.history_items), (history[0] as Header).title)
        assertEquals(listOf("a", "b"), history.filterIsInstance<HistoryRow>().map { it.orderRow.item_name })
        assertEquals(listOf(listOf("d1", "d2"), listOf("e1")), history.filterIsInstance<HistoryDeal>().map { d -> d.orderRows.map { it.item_name } })
        // Rows that are empty give no headers at all.
        assertTrue(OrderDetailsDialog.buildHistory(context, emptyList()).rows.isEmpty())
    }
}
