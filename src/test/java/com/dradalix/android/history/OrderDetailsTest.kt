package com.dradalix.android.history

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.AppRule
import com.dradalix.android.R
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.Header
import com.dradalix.android.model.local.HistoryDeal
import com.dradalix.android.model.local.HistoryRow
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.adapter.HistoryRowAdapter
import com.dradalix.android.ui.dialog.OrderDetailsDialog
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.ui.fragment.OrdersHistoryFragment
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.OrderContextLabel
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** J13: an order's changes and rows, and its edit, print and clear going to home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class OrderDetailsTest {
    @get:Rule val app = AppRule()

    private fun screen(): Fragment =
        app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

    private fun home() = screen() as HomeFragment

    /** Lays the view out at the screen's size, so its lists have rows to tap. */
    private fun View.laidOut() = apply {
        val metrics = resources.displayMetrics
        measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY),
        )
        layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    private fun tapRow(list: RecyclerView, textId: Int, text: String) {
        list.rootView.laidOut()
        list.children.first { it.findViewById<TextView>(textId).text.toString() == text }.performClick()
        app.idle()
    }

    /** Opens the history from home and taps the order; returns its details dialog. */
    private fun open(label: String): OrderDetailsDialog {
        app.idleFor(1000)
        app.activity.findViewById<View>(R.id.orders_history_btn).performClick()
        app.waitFor { screen() is OrdersHistoryFragment && app.activity.findViewById<RecyclerView>(R.id.takeout_list).adapter!!.itemCount == 2 }
        tapRow(app.activity.findViewById(R.id.takeout_list), R.id.daily_count, label)
        return screen().childFragmentManager.findFragmentByTag("OrderDetailsDialog") as OrderDetailsDialog
    }

    private fun tap(dialog: OrderDetailsDialog, id: Int) {
        dialog.requireView().findViewById<View>(id).performClick()
        app.idle()
    }

    @Test
    fun aTappedOrderShowsItsChangesAndItsActionsReachHome() {
        // Order #3 (take-out) edited by another client: two changes, the first with its two rows.
        val order = app.server.orders().first { it.daily_count == 3 }
        order.orderRows.add(app.server.sampleOrder(OrderType.TakeOut).orderRows[0])
        app.server.saveOrderAsOtherClient(order)
        val label = OrderContextLabel.order(3, order.id.toString(), null)
        // Home loads its alert sound on start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        app.launch()

        var dialog = open(label)
        val view = dialog.requireView()
        assertTrue(view.findViewById<TextView>(R.id.title).text.contains(label))
        val changes = view.findViewById<RecyclerView>(R.id.change_list)
        app.waitFor { changes.adapter!!.itemCount == 2 }
        val rows = view.findViewById<RecyclerView>(R.id.row_list).adapter as HistoryRowAdapter
        assertEquals(listOf(1, 2, 2, 2), rows.getSelectedHistory().rows.map { it.type })
        tapRow(changes, R.id.change_name, "ثبت سفارش")
        assertEquals(listOf(1, 2, 2), rows.getSelectedHistory().rows.map { it.type })
        // Opening it marked it seen.
        app.waitFor { app.server.order(order.id)!!.is_seen }

        tap(dialog, R.id.edit_btn)
        app.waitFor { screen() is HomeFragment }
        val cart = { ViewModelProvider(home())[HomeViewModel::class.java].getCard(OrderType.TakeOut) }
        assertEquals(order.id, cart().id)

        // Its take-out cart is started now: the edit is refused and the screen stays.
        dialog = open(label)
        tap(dialog, R.id.edit_btn)
        assertEquals(app.activity.getString(R.string.error_edit_cart_started), ShadowToast.getTextOfLatestToast())
        assertTrue(screen() is OrdersHistoryFragment)
        tap(dialog, R.id.clear_btn)
        app.waitFor { screen() is HomeFragment }
        assertNotEquals(order.id, cart().id)

        dialog = open(label)
        tap(dialog, R.id.print_btn)
        app.waitFor { screen() is HomeFragment && home().childFragmentManager.findFragmentByTag("PrintDialog") != null }
    }

    @Test
    fun aChangeShowsItsItemsThenItsDealsUnderHeaders() {
        val deal = UUID.randomUUID()
        val group = UUID.randomUUID()
        val rows = listOf(
            OrderRow(item_name = "a"),
            OrderRow(item_name = "d1", deal_id = deal, group_id = group),
            OrderRow(item_name = "b"),
            OrderRow(item_name = "d2", deal_id = deal, group_id = group),
            OrderRow(item_name = "e1", deal_id = deal, group_id = UUID.randomUUID()),
        )
        val context = RuntimeEnvironment.getApplication()
        val history = OrderDetailsDialog.buildHistory(context, rows).rows
        assertEquals(listOf(1, 2, 2, 1, 3, 3), history.map { it.type })
        assertEquals(context.getString(R.string.history_items), (history[0] as Header).title)
        assertEquals(listOf("a", "b"), history.filterIsInstance<HistoryRow>().map { it.orderRow.item_name })
        assertEquals(listOf(listOf("d1", "d2"), listOf("e1")), history.filterIsInstance<HistoryDeal>().map { d -> d.orderRows.map { it.item_name } })
        assertTrue(OrderDetailsDialog.buildHistory(context, emptyList()).rows.isEmpty())
    }
}
