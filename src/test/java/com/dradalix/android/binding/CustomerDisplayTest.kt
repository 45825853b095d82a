package com.dradalix.android.binding

import android.app.Presentation
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.AppRule
import com.dradalix.android.R
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.PriceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class CustomerDisplayTest {
    @get:Rule val app = AppRule()

    /** J18: a second display shows home's cart as it changes, and nothing without one. */
    @Test
    fun secondDisplayShowsTheCart() {
        // Home's alert sound needs a media source under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val activity = app.launch()
        val displayId = ShadowDisplayManager.addDisplay("w800dp-h480dp")
        app.idle()
        val presentation = ShadowDialog.getLatestDialog() as Presentation
        assertEquals(displayId, presentation.display.displayId)
        val rows = presentation.findViewById<LinearLayout>(R.id.rows)
        val content = presentation.findViewById<View>(R.id.title).parent as View
        assertEquals(View.INVISIBLE, content.visibility)

        val home = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()
        val viewModel = ViewModelProvider(home)[HomeViewModel::class.java]
        viewModel.startOrderWithoutCustomer(OrderType.TakeOut)
        viewModel.addOrderRow(OrderRow(item_name = "قهوه", count = 2, unitPrice = 40000.0))
        viewModel.addOrderRow(OrderRow(item_name = "کیک", unitPrice = 55000.0))
        app.idle()
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(listOf("قهوه × ۲ - ۸۰٬۰۰۰ تومان", "کیک × ۱ - ۵۵٬۰۰۰ تومان"), rows.children.map { (it as TextView).text.toString() }.toList())
        val total = presentation.findViewById<TextView>(R.id.total_price).text.toString()
        assertEquals(activity.getString(R.string.total_price, PriceHelper.formatPrice(viewModel.getCard().totalPrice, true)), total)

        viewModel.clearOrder()
        app.idle()
        assertEquals(View.INVISIBLE, content.visibility)

        ShadowDisplayManager.removeDisplay(displayId)
        app.idle()
        assertFalse(presentation.isShowing)
    }
}
