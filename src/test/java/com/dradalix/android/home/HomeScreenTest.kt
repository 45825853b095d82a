package com.dradalix.android.home

import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.AppRule
import com.dradalix.android.R
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.ui.component.PriceEditText
import com.dradalix.android.ui.dialog.OrderActionDialog
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.DatetimeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs J1, J2, J4, J5 and J6 on the home screen, against the shop-server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class HomeScreenTest {
    @get:Rule val app = AppRule()

    private val home: HomeFragment
        get() = app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first() as HomeFragment
    private val viewModel: HomeViewModel
        get() = ViewModelProvider(home)[HomeViewModel::class.java]

    private fun start(orderType: OrderType) {
        app.launch()
        app.waitFor { "غذا" in app.texts() }
        val button = when (orderType) {
            OrderType.EatIn -> R.id.new_eatin_order
            OrderType.TakeOut -> R.id.new_takeout_order
            OrderType.Delivery -> R.id.new_delivery_order
        }
        tap(app.activity.findViewById(button))
    }

    /** The visible views showing the text, in view order. */
    private fun all(text: String, root: View = app.layout()): List<View> = when {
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

    private fun tap(text: String, root: View = app.layout()) = tap(find(text, root))

    /** The row around the view that holds a view of the id. */
    private fun <T : View> inRow(view: View, id: Int): T {
        var row = view
        while (row.findViewById<T>(id) == null) row = row.parent as View
        return row.findViewById(id)
    }

    /** A dialog's content, laid out at the screen's width. */
    private fun dialog(tag: String): View {
        app.idle()
        val fragment = home.childFragmentManager.findFragmentByTag(tag) as DialogFragment
        return fragment.requireView().apply {
            measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    private fun categoryId(name: String) = app.server.menu.categories.single { it.name == name }.id

    private fun isShown(tag: String) = home.childFragmentManager.findFragmentByTag(tag) != null

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The first view of the id that is a T (row layouts reuse some ids). */
    private inline fun <reified T : View> view(id: Int, root: View = app.layout()): T = views(root).filterIsInstance<T>().first { it.id == id }

    private fun views(root: View): Sequence<View> =
        sequenceOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())

    private fun cartText(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun j1BrowseTheMenu() {
        start(OrderType.TakeOut)
        tap("غذا")
        assertTrue(app.texts().containsAll(listOf("پیتزا", "برگر", "سیب‌زمینی سرخ‌کرده", "منو")))
        tap("برگر")
        assertTrue(app.texts().containsAll(listOf("برگر کلاسیک", "چیزبرگر", "منوی برگر", "غذا")))
        // The breadcrumb goes back to its level, the menu-back button and system back one level up.
        tap("غذا")
        assertEquals(categoryId("غذا"), viewModel.categoryId.value)
        assertTrue("پیتزا" in app.texts())
        tap(app.activity.findViewById(R.id.menu_back))
        assertTrue(app.texts().containsAll(listOf("غذا", "نوشیدنی")))
        assertNull(viewModel.categoryId.value)
        tap("نوشیدنی")
        tap("نوشیدنی سرد")
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
        assertEquals(categoryId("نوشیدنی"), viewModel.categoryId.value)
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.menu_back).visibility)

        // The general item is priced by hand; no price is refused.
        tap("کالای متفرقه")
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        assertEquals("مبلغ کالا را وارد کنید", toast())
        dialog("AddOrderRowDialog").findViewById<PriceEditText>(R.id.price).setText("50000")
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        assertFalse(isShown("AddOrderRowDialog"))
        assertEquals(listOf("کالای متفرقه" to 50000.0), viewModel.getCard().orderRows.map { it.item_name to it.unitPrice })
        assertTrue("کالای متفرقه" in app.texts(app.activity.findViewById(R.id.order_row_list)))
    }

    @Test
    fun j2SearchTheMenu() {
        start(OrderType.TakeOut)
        val search = app.activity.findViewById<SearchView>(R.id.menu_search)
        search.setQuery("پیتزا", false)
        app.idle()
        val found = app.texts(app.activity.findViewById(R.id.filtered_list))
        assertTrue(found.toString(), found.containsAll(listOf("غذا", "پیتزا", "پیتزا مارگاریتا", "پیتزا پپرونی", "پیتزای دونفره")))
        // The match is bold.
        val name = find("پیتزا پپرونی", app.activity.findViewById(R.id.filtered_list)) as TextView
        val spans = (name.text as Spanned).getSpans(0, name.text.length, StyleSpan::class.java)
        assertTrue(spans.isNotEmpty())
        tap(name)
        assertEquals("پیتزا پپرونی", (dialog("AddOrderRowDialog").findViewById<TextView>(R.id.title)).text.toString())
        home.addItemDialog.dismiss()
        app.idle()
        tap("پیتزای دونفره", app.activity.findViewById(R.id.filtered_list))
        assertTrue(isShown("AddDealRowDialog"))
        home.addDealDialog.dismiss()
        app.idle()

        // No match shows the empty-search view; its button clears the search.
        search.setQuery("کباب", false)
        app.idle()
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.empty_search_layout).visibility)
        tap(app.activity.findViewById(R.id.empty_search_btn))
        assertEquals("", search.query.toString())
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.empty_search_layout).visibility)
        assertTrue("غذا" in app.texts())
    }

    @Test
    fun j4AddAnItem() {
        start(OrderType.TakeOut)
        tap("غذا")
        tap("سیب‌زمینی سرخ‌کرده")
        // The sauce category asks for one at least.
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        assertEquals("از «سس سیب‌زمینی» دست‌کم ۱ مورد انتخاب کنید", toast())
        assertTrue(viewModel.getCard().orderRows.isEmpty())
        check(inRow(find("سس پنیر", dialog("AddOrderRowDialog")), R.id.checkbox))
        tap(find("ویژه · ۱۲۰٬۰۰۰ تومان", dialog("AddOrderRowDialog")))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.increase_btn))
        dialog("AddOrderRowDialog").findViewById<EditText>(R.id.comment).setText("تازه")
        assertTrue("جمع: ۲۶۰٬۰۰۰ تومان" in app.texts(dialog("AddOrderRowDialog")))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        val fries = viewModel.getCard().orderRows.single()
        assertEquals(listOf("ویژه", 2, 130000.0, "تازه"), listOf(fries.size_name, fries.count, fries.unitPrice, fries.comment))
        assertEquals(listOf("سس پنیر"), fries.ingredients.filter { it.count > 0 }.map { it.name })

        // Over a category's maximum is refused too.
        tap("برگر")
        tap("برگر کلاسیک")
        check(inRow(find("سس تند", dialog("AddOrderRowDialog")), R.id.checkbox))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        assertEquals("از «سس» حداکثر ۲ مورد انتخاب کنید", toast())
        check(inRow(find("سس مایونز", dialog("AddOrderRowDialog")), R.id.checkbox))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        assertEquals(2, viewModel.getCard().orderRows.size)
        assertEquals(listOf("سس کچاپ", "سس تند"), viewModel.getCard().orderRows[1].ingredients.filter { it.count > 0 }.map { it.name })

        // A cart row opens to be edited or removed.
        tap("سیب‌زمینی سرخ‌کرده")
        tap(dialog("AddOrderRowDialog").findViewById(R.id.decrease_btn))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        assertEquals(1, viewModel.getCard().orderRows.first().count)
        tap("برگر کلاسیک", app.activity.findViewById(R.id.order_row_list))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.remove_btn))
        assertEquals(listOf("سیب‌زمینی سرخ‌کرده"), viewModel.getCard().orderRows.map { it.item_name })
    }

    /** Checks or unchecks a box as a finger does (the adapters act only on a pressed box). */
    private fun check(box: CompoundButton) {
        box.isPressed = true
        box.performClick()
        box.isPressed = false
        app.idle()
    }

    @Test
    fun j5AddADeal() {
        start(OrderType.TakeOut)
        tap("غذا")
        tap("برگر")
        tap("منوی برگر")
        tap(dialog("AddDealRowDialog").findViewById(R.id.save_btn))
        assertEquals("همهٔ اقلام پیشنهاد را انتخاب کنید", toast())
        tap(all("انتخاب کنید", dialog("AddDealRowDialog"))[0])
        tap("چیزبرگر", dialog("AddDealRowDialog"))
        tap(dialog("AddDealRowDialog").findViewById(R.id.save_btn))
        assertEquals(0, viewModel.getCard().orderRows.size)
        tap("انتخاب کنید", dialog("AddDealRowDialog"))
        tap("دوغ", dialog("AddDealRowDialog"))
        tap(dialog("AddDealRowDialog").findViewById(R.id.increase_btn))
        tap(dialog("AddDealRowDialog").findViewById(R.id.save_btn))
        val rows = viewModel.getCard().orderRows
        assertEquals(listOf("چیزبرگر", "دوغ"), rows.map { it.item_name })
        assertEquals(listOf(255000.0, 0.0), rows.map { it.unitPrice })
        assertEquals(1, rows.map { it.group_id }.distinct().size)
        assertEquals("جمع جزء: ۵۱۰٬۰۰۰ تومان", cartText(R.id.subtotal_price))

        // The deal's row in the cart opens to change a slot.
        tap("منوی برگر", app.activity.findViewById(R.id.order_row_list))
        tap("چیزبرگر تک", dialog("AddDealRowDialog"))
        tap("برگر کلاسیک", dialog("AddDealRowDialog"))
        tap(dialog("AddDealRowDialog").findViewById(R.id.save_btn))
        assertEquals(listOf("برگر کلاسیک", "دوغ"), viewModel.getCard().orderRows.map { it.item_name })
        assertEquals(listOf(2, 2), viewModel.getCard().orderRows.map { it.count })
    }

    @Test
    fun j6TheCart() {
        start(OrderType.TakeOut)
        // An empty cart is refused on Pay.
        home.orderActionClicked(viewModel.getCard(), OrderActionDialog.OrderAction.Pay)
        app.idle()
        assertEquals("سفارش هیچ ردیفی ندارد", toast())

        tap("نوشیدنی")
        tap("نوشیدنی سرد")
        tap("نوشابه")
        tap(dialog("AddOrderRowDialog").findViewById(R.id.increase_btn))
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        tap("دوغ")
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        view<EditText>(R.id.comment).setText("بدون یخ")
        assertEquals("بدون یخ", viewModel.getCard().description)
        viewModel.setDiscount(10000.0)
        app.idle()
        // 2 × 35,000 + 30,000 = 100,000; less 10,000; 9% service on 90,000 = 8,100.
        assertEquals("جمع جزء: ۱۰۰٬۰۰۰ تومان", cartText(R.id.subtotal_price))
        assertEquals("تخفیف: ۱۰٬۰۰۰ تومان", cartText(R.id.discount_price))
        assertEquals("هزینهٔ خدمات: ۸٬۱۰۰ تومان", cartText(R.id.service_price))
        assertEquals("جمع کل: ۹۸٬۱۰۰ تومان", cartText(R.id.total_price))

        // The delivery date is picked in the Jalali calendar.
        tap(view<View>(R.id.delivery_date))
        val picker = (home.childFragmentManager.findFragmentByTag("order-delivery-date") as DialogFragment).dialog as AlertDialog
        picker.findViewById<NumberPicker>(R.id.month)!!.value = 1
        picker.findViewById<NumberPicker>(R.id.day)!!.value = 2
        picker.findViewById<NumberPicker>(R.id.hour)!!.value = 13
        picker.findViewById<NumberPicker>(R.id.minute)!!.value = 30
        val year = picker.findViewById<NumberPicker>(R.id.year)!!.value
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        val date = viewModel.getCard().delivery_date
        assertEquals(listOf(year, 1, 2), DatetimeHelper.toJalali(with(DatetimeHelper) { date.toCalendar() }).toList())
        assertTrue(date.endsWith("T13:30:00"))
        assertTrue(cartText(R.id.delivery_date).contains("۱۳:۳۰"))

        // A delivery cart of its own; continue asks for the zone first.
        home.orderActionClicked(viewModel.getCard(), OrderActionDialog.OrderAction.Save)
        app.waitFor { viewModel.getCard().orderRows.isEmpty() }
        assertEquals(2, app.server.orders().single { it.description == "بدون یخ" }.orderRows.size)
        tap(app.activity.findViewById(R.id.new_delivery_order))
        tap("دوغ")
        tap(dialog("AddOrderRowDialog").findViewById(R.id.save_btn))
        tap(app.activity.findViewById(R.id.continue_btn))
        assertEquals("انتخاب منطقهٔ ارسال", toast())
        val zones = ShadowDialog.getLatestDialog() as AlertDialog
        zones.listView.performItemClick(zones.listView, 1, 1)
        app.idle()
        assertEquals("1993", viewModel.getCard().delivery_postal_code)
        // 30,000 + 9% (2,700) + 45,000 delivery.
        assertEquals("هزینهٔ ارسال: ۴۵٬۰۰۰ تومان", cartText(R.id.delivery_price))
        assertEquals("جمع کل: ۷۷٬۷۰۰ تومان", cartText(R.id.total_price))
        tap(app.activity.findViewById(R.id.continue_btn))
        assertNotNull(home.childFragmentManager.findFragmentByTag("OrderActionDialog"))
        assertFalse(viewModel.isCartStarted(OrderType.TakeOut))
        assertTrue(viewModel.isCartStarted(OrderType.Delivery))
    }
}
