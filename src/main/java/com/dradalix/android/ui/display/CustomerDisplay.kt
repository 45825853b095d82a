/*
 * Shows the current cart on a secondary screen for as long as the activity lives. Observing the
 * activity's lifecycle, it subscribes to EventBus and to display changes on create and chooses a
 * screen; on destroy it undoes both and dismisses the presentation. Every DisplayCartEvent stores
 * its order, so a presentation built later for a newly attached screen shows the latest cart at
 * once. updateDisplay keeps at most one CartPresentation and rebuilds it only when the chosen
 * display id changes.
 */
package com.dradalix.android.ui.display

import android.app.Presentation
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dradalix.android.R
import com.dradalix.android.bus.DisplayCartEvent
import com.dradalix.android.databinding.DisplaySecondaryMainBinding
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.viewmodel.groupCartRows
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.PriceHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The customer display. While the activity lives, the cart home posts (DisplayCartEvent) is shown
 * on a second display, when Android reports one, as a Presentation of display_secondary_main.
 */
class CustomerDisplay(private val activity: ComponentActivity) : DefaultLifecycleObserver, DisplayManager.DisplayListener {
    private val displayManager = activity.getSystemService(DisplayManager::class.java)
    private var presentation: CartPresentation? = null
    /**
     * The last posted cart, kept even with no screen attached so that a new presentation can show
     * it.
     */
    private var order: Order? = null

    init {
        // An observer added in init is brought up to the activity's current state, so onCreate
        // runs even if the activity is already created.
        activity.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        EventBus.getDefault().register(this)
        // A main-looper handler delivers display callbacks on the main thread, where the
        // presentation is changed.
        displayManager.registerDisplayListener(this, Handler(Looper.getMainLooper()))
        updateDisplay()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        displayManager.unregisterDisplayListener(this)
        EventBus.getDefault().unregister(this)
        // The presentation is dismissed before its reference is dropped, so its window does not
        // outlive the activity.
        presentation?.dismiss()
        presentation = null
    }

    /**
     * Main thread mode, because the presentation's views are touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisplayCartEvent(event: DisplayCartEvent) {
        order = event.order
        presentation?.showCart(order)
    }

    override fun onDisplayAdded(displayId: Int) = updateDisplay()

    override fun onDisplayRemoved(displayId: Int) = updateDisplay()

    /**
     * A change to a display's properties does not change which display is chosen.
     */
    override fun onDisplayChanged(displayId: Int) {}

    /** The presentation moves to a presentation display, else any but the built-in one, or is dropped. */
    private fun updateDisplay() {
        // Presentation-category displays come first, then any display other than the default one;
        // with only the built-in display the result is null.
        val display = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).firstOrNull()
            ?: displayManager.displays.firstOrNull { it.displayId != Display.DEFAULT_DISPLAY }
        // The same choice, including none both times, leaves the current presentation alone.
        if (presentation?.display?.displayId == display?.displayId) return
        presentation?.dismiss()
        // show() runs onCreate, which sets the content view, before the cart is filled in.
        presentation = display?.let { CartPresentation(activity, it).apply { show(); showCart(order) } }
    }

    private class CartPresentation(context: Context, display: Display) : Presentation(context, display) {
        /**
         * Inflated with the presentation's own context, which belongs to the secondary display.
         */
        private val binding = DisplaySecondaryMainBinding.inflate(LayoutInflater.from(getContext()))

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(binding.root)
        }

        /** The rows (a deal as one row under its name) and the total; nothing without rows. */
        fun showCart(order: Order?) {
            // A null order and an order with no rows both count as having no rows.
            val rows = order?.orderRows.orEmpty()
            // INVISIBLE rather than GONE keeps the layout's size while the cart is empty.
            binding.root.visibility = if (rows.isEmpty()) View.INVISIBLE else View.VISIBLE
            // The rows are rebuilt from scratch on every event.
            binding.rows.removeAllViews()
            groupCartRows(rows).forEach { group ->
                val first = group.first()
                // A deal group shows its group name, falling back to fullName when group is null;
                // a single item shows its fullName.
                val name = if (first.deal_id == null) first.fullName else first.group ?: first.fullName
                binding.rows.addView(AppCompatTextView(context).apply {
                    textSize = 18f
                    // The count shown is the first row's, while the price sums unitPrice times
                    // count over the group, e.g. rows of 2 × 30 and 1 × 10 give 70.
                    text = context.getString(
                        R.string.concat,
                        context.getString(R.string.name_count, name, NumberHelper.formatPersianNumber(first.count)),
                        PriceHelper.formatPrice(group.sumOf { it.unitPrice * it.count }, true),
                    )
                })
            }
            // A null order sets null text, which clears the total.
            binding.totalPrice.text = order?.let { context.getString(R.string.total_price, PriceHelper.formatPrice(it.totalPrice, true)) }
        }
    }
}
