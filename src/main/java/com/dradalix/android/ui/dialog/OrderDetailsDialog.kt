/*
 * Shows one history order: its title and info, its rows grouped under item and deal headers, and
 * its saved changes fetched from the server. Tapping a change swaps the row list to that change's
 * rows. Edit, print and clear post sticky events and navigate up, so home carries them out. The
 * order is kept through the base dialog and the carts' started flags through arguments, so both
 * are read back rather than held in fields. On a counter, opening a new order marks it seen,
 * replaces the kept order and tells the listener.
 */
package com.dradalix.android.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dradalix.android.R
import com.dradalix.android.bus.CartStatusEvent
import com.dradalix.android.bus.ClearOrderEvent
import com.dradalix.android.bus.EditOrderEvent
import com.dradalix.android.bus.PrintOrderEvent
import com.dradalix.android.data.ApiService
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.databinding.DialogOrderDetailsBinding
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.Change
import com.dradalix.android.model.local.Header
import com.dradalix.android.model.local.History
import com.dradalix.android.model.local.HistoryDeal
import com.dradalix.android.model.local.HistoryRow
import com.dradalix.android.model.local.ListItem
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.adapter.ChangeAdapter
import com.dradalix.android.ui.adapter.HistoryRowAdapter
import com.dradalix.android.ui.base.BindingDialog
import com.dradalix.android.ui.viewmodel.groupCartRows
import com.dradalix.android.utility.AppHelper
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import com.dradalix.android.utility.catching
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * An order of the history: its saves (changes) and the rows of the chosen one, the order's own
 * rows until one is chosen. Edit, print and clear are home's: they go there as sticky events.
 */
@AndroidEntryPoint(BindingDialog::class)
class OrderDetailsDialog : Hilt_OrderDetailsDialog<DialogOrderDetailsBinding>(DialogOrderDetailsBinding::inflate) {
    /**
     * The listener is told when the order here is replaced, so the caller can refresh its copy.
     */
    interface OrderDetailsListener {
        fun onUpdated(order: Order)
    }

    companion object {
        /**
         * The listener is only a field, so it is null after the dialog is recreated.
         */
        fun newInstance(listener: OrderDetailsListener): OrderDetailsDialog =
            OrderDetailsDialog().apply { this.listener = listener }

        /**
         * The rows for HistoryRowAdapter: a header over the single items, then one over the deals,
         * each deal one group; a header only over rows it has.
         */
        fun buildHistory(context: Context, rows: List<OrderRow>): History {
            // Rows are grouped by groupCartRows; a group whose first row has a deal_id is a deal,
            // and every other group is a single item.
            val (deals, items) = groupCartRows(rows).partition { it.first().deal_id != null }
            val list = mutableListOf<ListItem>()
            if (items.isNotEmpty()) {
                list.add(Header(context.getString(R.string.history_items), R.color.primary))
                // Each item group is listed by its first row only.
                items.forEach { list.add(HistoryRow(it.first())) }
            }
            if (deals.isNotEmpty()) {
                list.add(Header(context.getString(R.string.deals), R.color.primary))
                // A deal is passed as its whole group, so its rows stay together.
                deals.forEach { list.add(HistoryDeal(it)) }
            }
            // With no rows the list is empty, with no headers at all.
            return History(list)
        }
    }

    @Inject
    lateinit var api: ApiService
    @Inject
    lateinit var orders: OrderRepository

    private var listener: OrderDetailsListener? = null

    fun setOrder(order: Order) = keepOrder(order)

    /** Kept in OrderType order, which isCartStarted indexes by. */
    fun setStatus(status: CartStatusEvent) {
        // The flags go in through args(), and isCartStarted reads them back from arguments by the
        // type's ordinal.
        args().putBooleanArray(
            "status",
            booleanArrayOf(status.isEatinCartStarted, status.isTakeoutCartStarted, status.isDeliveryCartStarted),
        )
    }

    /** With no status from home yet, no cart counts as started. */
    private fun isCartStarted(type: OrderType): Boolean =
        arguments?.getBooleanArray("status")?.get(type.ordinal) ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a kept order there is nothing to show, so the dialog closes at once.
        val order = keptOrder() ?: run { dismiss(); return }
        showOrder(order)

        val rowAdapter = HistoryRowAdapter(requireContext())
        // The order's current rows are shown until a change is tapped.
        rowAdapter.setHistory(buildHistory(requireContext(), order.orderRows))
        binding.rowList.adapter = rowAdapter
        val changeAdapter = object : ChangeAdapter(requireContext()) {
            override fun onClick(change: Change) {
                // A tapped change rebuilds the row list from that change's rows.
                rowAdapter.setHistory(buildHistory(requireContext(), change.order_rows))
            }
        }
        binding.changeList.adapter = changeAdapter

        // The order is read again on each tap: marking it seen replaces it.
        binding.editBtn.setOnSingleClickListener {
            val current = keptOrder() ?: return@setOnSingleClickListener
            // Home keeps one cart per order type; a started one must be saved or cleared first.
            if (isCartStarted(current.order_type)) {
                showMessage(getString(R.string.error_edit_cart_started))
            } else {
                backToHome(EditOrderEvent(current))
            }
        }
        // Print, like edit, uses the order as currently kept, so it picks up the seen copy.
        binding.printBtn.setOnSingleClickListener { keptOrder()?.let { backToHome(PrintOrderEvent(it)) } }
        // Clear needs only the id, taken from the order read when the view was created.
        binding.clearBtn.setOnSingleClickListener { backToHome(ClearOrderEvent(order.id)) }

        // The changes load in the view's lifecycle scope, so closing the dialog cancels the load.
        // On failure a message is shown and no changes are added.
        viewLifecycleOwner.lifecycleScope.launch {
            catching { changeAdapter.addChanges(api.getChanges(order.id)) }.onFailure { showMessage(getString(R.string.error_order_changes)) }
        }
        // As on home, opening an order on the counter marks it seen (a failure leaves it for the next open).
        if (AppHelper.isCounter() && order.isNew) {
            viewLifecycleOwner.lifecycleScope.launch {
                // setOrder replaces the kept order, so later edit and print taps use the seen
                // copy.
                catching { orders.seenOrder(order.id) }.onSuccess { seen ->
                    setOrder(seen)
                    // After recreation the listener is null and only the kept order is updated.
                    listener?.onUpdated(seen)
                }
            }
        }
    }

    private fun showOrder(order: Order) {
        // The title combines the order label, built from daily_count and id, with the title of the
        // order's type.
        binding.title.text = getString(
            R.string.order_details_title,
            OrderContextLabel.order(order.daily_count, order.id.toString(), null),
            getString(order.order_type.toTitleId()),
        )
        binding.info.text = getString(
            R.string.order_details_info,
            DatetimeHelper.formatFull(order.created_at),
            PriceHelper.formatPrice(order.totalPrice, true),
        )
        // Edit is offered only for editable orders.
        binding.editBtn.isVisible = order.isEditable
    }

    /** Home subscribes to the sticky event and gets it once it starts again. */
    private fun backToHome(event: Any) {
        // Being sticky, the event waits in EventBus until home subscribes, even if home is not
        // registered when it is posted.
        EventBus.getDefault().postSticky(event)
        // The event is posted before navigating, so it is already there when the next screen
        // starts.
        findNavController().navigateUp()
    }
}
