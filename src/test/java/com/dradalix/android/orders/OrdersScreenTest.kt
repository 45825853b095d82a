package com.dradalix.android.orders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.AppRule
import com.dradalix.android.R
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.ui.component.DynamicSpanGridLayoutManager
import com.dradalix.android.ui.component.PriceEditText
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.OrderContextLabel
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs J3, J7 and J8 on the home screen, against the shop-server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class OrdersScreenTest {
    @get:Rule val app = AppRule()

    private val home: HomeFragment
        get() = app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first() as HomeFragment
    private val viewModel: HomeViewModel
        get() = ViewModelProvider(home)[HomeViewModel::class.java]

    private fun all(text: String, root: View): List<View> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOfNotNull(root.takeIf { it.text.toString() == text })
        root is ViewGroup -> (0 until root.childCount).flatMap { all(text, root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(text: String, root: View = app.layout()): View =
        all(text, root).firstOrNull() ?: throw AssertionError("no \"$text\" in ${app.texts(root)}")

    /** Clicks the view or the nearest parent that listens, then moves past the double-tap guard. */
    private fun tap(view: View) {
        var target = view
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
        app.idleFor(600)
        app.idle()
    }

    private fun tap(id: Int) = tap(app.activity.findViewById<View>(id))

    /** A dialog's content, laid out at the screen's width. */
    private fun dialog(tag: String): View {
        app.idle()
        val fragment = home.childFragmentManager.findFragmentByTag(tag) as DialogFragment
        return fragment.requireView().apply {
            measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    private fun isShown(tag: String) = home.childFragmentManager.findFragmentByTag(tag) != null

    /** Continue, then the action's button in the order-action dialog. */
    private fun action(buttonId: Int) {
        tap(R.id.continue_btn)
        tap(dialog("OrderActionDialog").findViewById<View>(buttonId))
    }

    private fun recentOrders(): View = app.activity.findViewById(R.id.order_list)

    private fun label(id: UUID) = app.server.order(id)!!.let { OrderContextLabel.order(it.daily_count, it.id.toString(), null) }

    private fun selectTab(type: OrderType) = tap(find(app.activity.getString(type.toTitleId()), app.activity.findViewById(R.id.order_type_list)))

    /** J3: eat-in asks for a table and the server places the order there; a change of table moves it. */
    @Test
    fun j3ATableForAnEatInOrder() {
        app.launch()
        tap(R.id.new_eatin_order)
        app.waitFor { all(OrderContextLabel.table(6, "تراس"), dialog("ChooseTableDialog")).isNotEmpty() }
        // Table 2 holds the seed's open order: the server refuses it and the dialog stays.
        tap(find(OrderContextLabel.table(2, null), dialog("ChooseTableDialog")))
        app.waitFor { ShadowToast.getTextOfLatestToast() == app.activity.getString(R.string.error_select_table) }
        assertTrue(isShown("ChooseTableDialog"))
        tap(find(OrderContextLabel.table(3, null), dialog("ChooseTableDialog")))
        app.waitFor { viewModel.isCartStarted(OrderType.EatIn) }
        assertFalse(isShown("ChooseTableDialog"))
        val id = viewModel.getCard().id
        assertEquals(3, app.server.order(id)!!.table_number)
        assertEquals(id, app.server.tables().single { it.table_number == 3 }.order_id)
        assertTrue(app.activity.findViewById<TextView>(R.id.cart_type).text.contains("3"))
        // The eat-in orders show as a grid.
        assertTrue((recentOrders() as androidx.recyclerview.widget.RecyclerView).layoutManager is DynamicSpanGridLayoutManager)

        action(R.id.change_table_btn)
        app.waitFor { all(OrderContextLabel.table(5, null), dialog("ChooseTableDialog")).isNotEmpty() }
        tap(find(OrderContextLabel.table(5, null), dialog("ChooseTableDialog")))
        app.waitFor { viewModel.getCard().table_number == 5 }
        assertEquals(5, app.server.order(id)!!.table_number)
        assertNull(app.server.tables().single { it.table_number == 3 }.order_id)

        // Take-out starts at once.
        tap(R.id.new_takeout_order)
        assertTrue(viewModel.isCartStarted(OrderType.TakeOut))
    }

    /** J7 and J8: a take-out order saved, edited from the recent orders, discounted and deleted. */
    @Test
    fun j7SaveEditDiscountDelete() {
        app.launch()
        tap(R.id.new_takeout_order)
        app.waitFor { "نوشیدنی" in app.texts() }
        tap(find("نوشیدنی"))
        tap(find("نوشیدنی سرد"))
        tap(find("دوغ", app.activity.findViewById(R.id.item_list)))
        tap(dialog("AddOrderRowDialog").findViewById<View>(R.id.save_btn))
        val id = viewModel.getCard().id
        // Not saved yet: nothing to delete.
        tap(R.id.continue_btn)
        assertEquals(View.GONE, dialog("OrderActionDialog").findViewById<View>(R.id.delete_btn).visibility)
        tap(dialog("OrderActionDialog").findViewById<View>(R.id.save_btn))
        app.waitFor { app.server.order(id) != null && label(id) in app.texts(recentOrders()) }
        assertFalse(viewModel.isCartStarted(OrderType.TakeOut))

        tap(find(label(id), recentOrders()))
        assertEquals(id, viewModel.getCard().id)
        assertTrue(viewModel.isCartStarted(OrderType.TakeOut))
        action(R.id.discount_btn)
        dialog("AddDiscountDialog").findViewById<PriceEditText>(R.id.discount).setText("10000")
        tap(dialog("AddDiscountDialog").findViewById<View>(R.id.apply_btn))
        app.waitFor { app.server.order(id)!!.discount == 10000.0 }
        assertEquals("تخفیف: ۱۰٬۰۰۰ تومان", app.activity.findViewById<TextView>(R.id.discount_price).text.toString())

        action(R.id.delete_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitFor { app.server.order(id)!!.status == OrderStatus.canceled && label(id) !in app.texts(recentOrders()) }
        assertFalse(app.server.order(id)!!.is_order_active)
        assertFalse(viewModel.isCartStarted(OrderType.TakeOut))
    }

    /** J7 and J8: a paid web order sounds the alert until the counter sees it, is refunded, then moved to history. */
    @Test
    fun j7RefundAndMoveToHistory() {
        app.launch()
        val paid = app.server.saveOrderAsOtherClient(app.server.sampleOrder(OrderType.TakeOut).apply { status = OrderStatus.paid })
        shadowOf(app.activity).clickMenuItem(R.id.action_refresh_orders)
        assertEquals(app.activity.getString(R.string.refreshing_orders), ShadowToast.getTextOfLatestToast())
        selectTab(OrderType.TakeOut)
        app.waitFor { label(paid.id) in app.texts(recentOrders()) }
        assertTrue(viewModel.playSound.value!!)

        tap(find(label(paid.id), recentOrders()))
        app.waitFor { app.server.order(paid.id)!!.is_seen && viewModel.playSound.value == false }
        tap(R.id.continue_btn)
        assertEquals(View.GONE, dialog("OrderActionDialog").findViewById<View>(R.id.save_btn).visibility)
        tap(dialog("OrderActionDialog").findViewById<View>(R.id.refund_btn))
        tap(dialog("RefundDialog").findViewById<View>(R.id.refund_btn))
        app.waitFor { app.server.order(paid.id)!!.status == OrderStatus.refund && !isShown("RefundDialog") }
        assertEquals(paid.totalPrice, app.server.order(paid.id)!!.refund_price, 0.0)
        assertFalse(viewModel.isCartStarted(OrderType.TakeOut))
        app.waitFor { app.activity.getString(R.string.order_refunded) in app.texts(recentOrders()) }

        tap(find(label(paid.id), recentOrders()))
        action(R.id.move_to_history_btn)
        app.waitFor { !app.server.order(paid.id)!!.is_order_active && label(paid.id) !in app.texts(recentOrders()) }
        assertFalse(viewModel.isCartStarted(OrderType.TakeOut))
    }

    /** J8: while a cart is started a recent order is not opened. */
    @Test
    fun j8ATapIsRefusedWhileACartIsStarted() {
        app.launch()
        tap(R.id.new_takeout_order)
        val open = app.server.orders().single { it.order_type == OrderType.TakeOut && it.status == OrderStatus.open }
        app.waitFor { label(open.id) in app.texts(recentOrders()) }
        val cart = viewModel.getCard().id
        tap(find(label(open.id), recentOrders()))
        assertEquals(app.activity.getString(R.string.error_edit_cart_started), ShadowToast.getTextOfLatestToast())
        assertEquals(cart, viewModel.getCard().id)
    }
}
