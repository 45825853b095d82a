/*
 * Launches the app, adds a Robolectric display and checks the Presentation that the app then shows
 * on it. The content stays invisible while home's cart is empty and shows one row for each cart
 * line plus a total in Persian digits. It hides again when the order is cleared, and the
 * Presentation closes when the display is removed.
 */
package com.dradalix.android.binding

import android.app.Presentation
import android.view.View
import android.widget.*
import androidx.core.view.children
import com.dradalix.android.*
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.OrderRow
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class CustomerDisplayTest {
    @get:Rule val app = AppRule()

    /** A second display shows home's cart as it changes, and nothing without one. */
    @Test
    fun secondDisplayShowsTheCart() {
        app.launch()
        // addDisplay takes a resource qualifier string that sets the display's size, and it
        // returns the new display's id.
        val displayId = ShadowDisplayManager.addDisplay("w800dp-h480dp")
        app.idle()
        // The newest dialog has to be the Presentation that was opened for the added display.
        val presentation = ShadowDialog.getLatestDialog() as Presentation
        assertEquals(displayId, presentation.display.displayId)
        val rows = presentation.findViewById<LinearLayout>(R.id.rows)
        // The title's parent is the content container, whose visibility follows the cart.
        val content = presentation.findViewById<View>(R.id.title).parent as View
        assertEquals(View.INVISIBLE, content.visibility)

        val viewModel = app.homeModel
        viewModel.startOrderWithoutCustomer(OrderType.TakeOut)
        viewModel.addOrderRow(OrderRow(item_name = "قهوه", count = 2, unitPrice = 40000.0))
        viewModel.addOrderRow(OrderRow(item_name = "کیک", unitPrice = 55000.0))
        app.idle()
        assertEquals(View.VISIBLE, content.visibility)
        // Each row reads name × count - line price, in Persian digits with the Persian thousands
        // separator. The second line leaves out count and shows 1.
        assertEquals(listOf("قهوه × ۲ - ۸۰٬۰۰۰ تومان", "کیک × ۱ - ۵۵٬۰۰۰ تومان"), rows.children.map { (it as TextView).text.toString() }.toList())
        // 135,000 + 9% service.
        assertEquals("جمع کل: ۱۴۷٬۱۵۰ تومان", presentation.findViewById<TextView>(R.id.total_price).text.toString())

        viewModel.clearOrder()
        app.idle()
        assertEquals(View.INVISIBLE, content.visibility)

        ShadowDisplayManager.removeDisplay(displayId)
        app.idle()
        assertFalse(presentation.isShowing)
    }
}
