/*
 * Drives the home screen through a take-out or delivery cart in a Robolectric test: browsing and
 * searching the menu, adding items and deals, and checking the cart's totals, comment, delivery
 * date and delivery zone. Each test starts the app through AppRule, taps views found by their text
 * or id, and reads results in three places: the home model's cart, the server's records and the
 * texts shown. The getters for the model, the dialogs and the cart list look up their view again
 * on every use, so they always reach whichever dialog is open at that moment. Toasts and the
 * subtotal, discount, service and total texts are compared as formatted Persian strings.
 */
package com.dradalix.android.home

import android.text.Spanned
import android.text.style.StyleSpan
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import com.dradalix.android.*
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.ui.component.PriceEditText
import com.dradalix.android.ui.dialog.OrderActionDialog.OrderAction
import com.dradalix.android.utility.DatetimeHelper
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The menu, items, deals and the cart on the home screen, against the shop-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * A new AppRule is made for each test, so each test starts from a fresh app and fresh server
     * data.
     */
    @get:Rule val app = AppRule()

    /**
     * Getters rather than stored values: each dialog is opened and closed many times, and a stored
     * view would keep pointing at one that was dismissed.
     */
    private val model get() = app.homeModel
    private val item get() = app.dialog("AddOrderRowDialog")
    private val deal get() = app.dialog("AddDealRowDialog")
    private val cart get() = app.view<View>(R.id.order_row_list)

    /**
     * The home model's current cart rows, read fresh on each call.
     */
    private fun rows() = model.getCart().orderRows

    private fun tap(dialog: View, id: Int) = app.tap(dialog.findViewById<View>(id))

    private fun save(dialog: View) = tap(dialog, R.id.save_btn)

    private fun startTakeOut() {
        app.launch()
        app.tap(R.id.new_takeout_order)
    }

    /** Checks the box of the item dialog's row as a finger does (the adapters act only on a pressed box). */
    private fun check(text: String) {
        // The text view for an option sits below its checkbox row, so the loop climbs through the
        // parents until it reaches a view that contains the checkbox.
        var row = app.find(text, item)
        while (row.findViewById<View>(R.id.checkbox) == null) row = row.parent as View
        // The box is marked pressed around the click because the adapters ignore changes that do
        // not come from a pressed box.
        row.findViewById<CompoundButton>(R.id.checkbox).apply { isPressed = true; performClick(); isPressed = false }
        app.idle()
    }

    @Test
    fun browseTheMenu() {
        startTakeOut()
        app.tap("غذا")
        assertTrue(app.texts().containsAll(listOf("پیتزا", "برگر", "سیب‌زمینی سرخ‌کرده", "منو")))
        app.tap("برگر")
        assertTrue(app.texts().containsAll(listOf("برگر کلاسیک", "چیزبرگر", "منوی برگر", "غذا")))
        // The breadcrumb goes back to its level, the menu-back button and system back one level up.
        app.tap("غذا")
        assertTrue("پیتزا" in app.texts())
        app.tap(R.id.menu_back)
        assertNull(model.categoryId.value)
        app.tap("نوشیدنی")
        app.tap("نوشیدنی سرد")
        // System back from the cold-drinks subcategory should leave the drinks category selected,
        // one level up.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
        assertEquals(app.server.menu.categories.single { it.name == "نوشیدنی" }.id, model.categoryId.value)

        // The general item is priced by hand; no price is refused.
        app.tap("کالای متفرقه")
        save(item)
        assertEquals("مبلغ کالا را وارد کنید", app.toast())
        item.findViewById<PriceEditText>(R.id.price).setText("50000")
        save(item)
        // The price typed into the form becomes the row's unit price: 50000 is stored as 50000.0.
        assertEquals(listOf("کالای متفرقه" to 50000.0), rows().map { it.item_name to it.unitPrice })
        assertTrue("کالای متفرقه" in app.texts(cart))
    }

    @Test
    fun searchTheMenu() {
        startTakeOut()
        val search = app.view<SearchView>(R.id.menu_search)
        search.setQuery("پیتزا", false)
        app.idle()
        val found = app.view<View>(R.id.filtered_list)
        assertTrue(app.texts(found).containsAll(listOf("غذا", "پیتزا", "پیتزا مارگاریتا", "پیتزا پپرونی", "پیتزای دونفره")))
        // The match is bold; a tap opens its dialog.
        val name = app.find("پیتزا پپرونی", found) as TextView
        // Bold shows as at least one StyleSpan over the name text.
        assertTrue((name.text as Spanned).getSpans(0, name.length(), StyleSpan::class.java).isNotEmpty())
        app.tap(name)
        assertEquals("پیتزا پپرونی", item.findViewById<TextView>(R.id.title).text.toString())
        // Dismissed directly, so the next search starts with no dialog open.
        app.home.addItemDialog.dismiss()

        // No match shows the empty-search view; its button clears the search.
        search.setQuery("کباب", false)
        app.idle()
        val empty = app.view<View>(R.id.empty_search_layout)
        assertEquals(View.VISIBLE, empty.visibility)
        app.tap(R.id.empty_search_btn)
        assertEquals("", search.query.toString())
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun addAnItem() {
        startTakeOut()
        app.tap("غذا")
        app.tap("سیب‌زمینی سرخ‌کرده")
        // The sauce category asks for one at least.
        save(item)
        // Saving is refused while the sauce category has nothing chosen, and no row is added.
        assertEquals("از «سس سیب‌زمینی» دست‌کم ۱ مورد انتخاب کنید", app.toast())
        assertTrue(rows().isEmpty())
        check("سس پنیر")
        app.tap("ویژه · ۱۲۰٬۰۰۰ تومان", item)
        tap(item, R.id.increase_btn)
        item.findViewById<EditText>(R.id.comment).setText("تازه")
        // The size label shows 120,000, yet 2 × 130,000 = 260,000, so the chosen sauce adds 10,000
        // to the unit price.
        assertTrue("جمع: ۲۶۰٬۰۰۰ تومان" in app.texts(item))
        save(item)
        val fries = rows().single()
        // Every ingredient of the item is stored on the row; only those with a count above zero
        // were chosen.
        assertEquals(listOf("ویژه", 2, 130000.0, "تازه", listOf("سس پنیر")),
            listOf(fries.size_name, fries.count, fries.unitPrice, fries.comment, fries.ingredients.filter { it.count > 0 }.map { it.name }))

        // A second item; a cart row opens to be edited or removed.
        app.tap("برگر")
        app.tap("برگر کلاسیک")
        save(item)
        app.tap("سیب‌زمینی سرخ‌کرده", cart)
        // Lowers the fries from 2 to 1 before saving.
        tap(item, R.id.decrease_btn)
        save(item)
        app.tap("برگر کلاسیک", cart)
        tap(item, R.id.remove_btn)
        assertEquals(listOf("سیب‌زمینی سرخ‌کرده" to 1), rows().map { it.item_name to it.count })
    }

    @Test
    fun addADeal() {
        startTakeOut()
        app.tap("غذا")
        app.tap("برگر")
        // A tap on the deal just after the breadcrumb refilled the menu, before the next frame, is dropped.
        val dealRow = app.find("منوی برگر")
        app.click(app.find("برگر", app.view(R.id.menu_breadcrumb)))
        app.tap(dealRow)
        assertFalse(app.isShown("AddDealRowDialog"))
        app.tap("منوی برگر")
        save(deal)
        assertEquals("همهٔ اقلام پیشنهاد را انتخاب کنید", app.toast())
        // Each "choose" opens one slot's picker; the deal has two slots, filled here with a
        // cheeseburger and a yogurt drink.
        app.tap("انتخاب کنید", deal)
        app.tap("چیزبرگر", deal)
        app.tap("انتخاب کنید", deal)
        app.tap("دوغ", deal)
        // Two deals: the 510,000 subtotal is 2 × 255,000.
        tap(deal, R.id.increase_btn)
        save(deal)
        assertEquals(listOf("چیزبرگر", "دوغ"), rows().map { it.item_name })
        assertEquals("جمع جزء: ۵۱۰٬۰۰۰ تومان", app.text(R.id.subtotal_price))

        // The deal's row in the cart opens to change a slot.
        app.tap("منوی برگر", cart)
        app.tap("چیزبرگر تک", deal)
        app.tap("برگر کلاسیک", deal)
        save(deal)
        // Swapping a slot keeps the deal's count, so both rows stay at 2.
        assertEquals(listOf("برگر کلاسیک" to 2, "دوغ" to 2), rows().map { it.item_name to it.count })
    }

    @Test
    fun theCart() {
        startTakeOut()
        // An empty cart is refused on Pay.
        app.home.orderActionClicked(model.getCart(), OrderAction.Pay)
        app.idle()
        assertEquals("سفارش هیچ ردیفی ندارد", app.toast())

        app.tap("نوشیدنی")
        app.tap("نوشیدنی سرد")
        app.tap("نوشابه")
        tap(item, R.id.increase_btn)
        save(item)
        app.tap("دوغ")
        save(item)
        // Cart rows have a comment of their own: the cart's follows the list.
        val comment = (cart.parent.parent as ViewGroup).children.first { it.id == R.id.comment } as EditText
        comment.setText("بدون یخ")
        assertEquals("بدون یخ", model.getCart().description)
        model.setDiscount(10000.0)
        // Idle so the model's discount reaches the total views before they are read.
        app.idle()
        // 2 × 35,000 + 30,000 = 100,000; less 10,000; 9% service on 90,000 = 8,100.
        assertEquals(listOf("جمع جزء: ۱۰۰٬۰۰۰ تومان", "تخفیف: ۱۰٬۰۰۰ تومان", "هزینهٔ خدمات: ۸٬۱۰۰ تومان", "جمع کل: ۹۸٬۱۰۰ تومان"),
            listOf(R.id.subtotal_price, R.id.discount_price, R.id.service_price, R.id.total_price).map { app.text(it) })

        // The delivery date is picked in the Jalali calendar.
        app.tap(R.id.delivery_date)
        val picker = (app.home.childFragmentManager.findFragmentByTag("order-delivery-date") as DialogFragment).dialog as AlertDialog
        // Sets the pickers to month 1, day 2, 13:30; the year is kept as shown and read back for
        // the check.
        mapOf(R.id.month to 1, R.id.day to 2, R.id.hour to 13, R.id.minute to 30).forEach { (id, v) -> picker.findViewById<NumberPicker>(id)!!.value = v }
        val year = picker.findViewById<NumberPicker>(R.id.year)!!.value
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        val date = model.getCart().delivery_date
        // The stored date is turned back into Jalali year, month and day to compare with what was
        // picked.
        assertEquals(listOf(year, 1, 2), DatetimeHelper.toJalali(with(DatetimeHelper) { date.toCalendar() }).toList())
        assertTrue(date.endsWith("T13:30:00"))
        assertTrue("۱۳:۳۰" in app.text(R.id.delivery_date))

        // A delivery cart: continue asks for the zone first.
        app.home.orderActionClicked(model.getCart(), OrderAction.Save)
        // Save sends the cart to the server and clears it afterwards, so the test waits for the
        // rows to empty.
        app.waitFor { rows().isEmpty() }
        app.tap(R.id.new_delivery_order)
        app.tap("دوغ")
        save(item)
        app.tap(R.id.continue_btn)
        assertEquals("انتخاب منطقهٔ ارسال", app.toast())
        val zones = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the list's second zone, position 1, whose postal code is then stored on the cart.
        zones.listView.performItemClick(zones.listView, 1, 1)
        app.idle()
        assertEquals("1993", model.getCart().delivery_postal_code)
        // 30,000 + 9% (2,700) + 45,000 delivery.
        assertEquals("هزینهٔ ارسال: ۴۵٬۰۰۰ تومان", app.text(R.id.delivery_price))
        // 30,000 + 2,700 service + 45,000 delivery = 77,700.
        assertEquals("جمع کل: ۷۷٬۷۰۰ تومان", app.text(R.id.total_price))
        app.tap(R.id.continue_btn)
        // Once a zone is set, Continue opens the action dialog instead of the zone list.
        assertTrue(app.isShown("OrderActionDialog"))
        assertEquals(OrderType.Delivery, model.getCart().order_type)
    }
}
