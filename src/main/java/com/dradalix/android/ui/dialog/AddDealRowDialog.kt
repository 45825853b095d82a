/*
 * Lets the user fill a deal's slots one at a time and turns them into cart rows. Tapping a slot in
 * the upper list offers that slot's sizes in the lower list; picking one fills the slot and clears
 * the offer. On save, buildRows checks that every slot is filled and stamps the shared group id,
 * count and comment. Home then adds the rows or replaces the edited group, and remove drops the
 * whole group.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogAddDealRowBinding
import com.dradalix.android.model.local.DealItemRow
import com.dradalix.android.model.result.Deal
import com.dradalix.android.model.result.DealItemSize
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.adapter.DealItemAdapter
import com.dradalix.android.ui.adapter.DealRowAdapter
import com.dradalix.android.utility.PriceHelper
import java.util.UUID

/**
 * Adds a deal to the cart, each of its slots filled with one of the slot's item sizes, or edits or
 * removes a deal's rows in the cart.
 */
class AddDealRowDialog : CartRowDialog<DialogAddDealRowBinding>(DialogAddDealRowBinding::inflate) {
    companion object {
        fun newInstance() = AddDealRowDialog()

        /** The deal's cart rows, one per slot (see OrderRow); null while a slot is empty. */
        fun buildRows(deal: Deal, slots: List<DealItemRow>, groupId: UUID, count: Int, price: Double, comment: String?): List<OrderRow>? {
            // An empty slot list also gives null, so a deal without slots cannot be added.
            if (slots.isEmpty() || slots.any { it.orderRow == null }) return null
            // The first row carries the whole deal price and the rest carry 0, so the unit prices
            // add up to it: three slots at 250000 give 250000, 0 and 0.
            return slots.mapIndexed { index, slot ->
                slot.orderRow!!.copy(
                    deal_id = deal.id, group_id = groupId, group = deal.name, count = count,
                    unitPrice = if (index == 0) price else 0.0, comment = comment,
                )
            }
        }
    }

    /**
     * Set by open, while orderRows is set by edit; each call clears the other.
     */
    private var deal: Deal? = null
    private var orderRows: List<OrderRow>? = null
    /**
     * The slot whose sizes are on offer; null when no slot's sizes are offered.
     */
    private var slotId: UUID? = null
    private lateinit var dealRowAdapter: DealRowAdapter

    fun open(fragment: Fragment, deal: Deal) = show(fragment) {
        this.deal = deal
        orderRows = null
    }

    fun edit(fragment: Fragment, orderRows: List<OrderRow>) = show(fragment) {
        deal = null
        this.orderRows = orderRows
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rows = orderRows
        // An edited group finds its deal through the first row's deal_id; if the menu no longer
        // has that deal, the dialog closes.
        val deal = deal ?: rows?.firstOrNull()?.deal_id?.let { home.findDeal(it) }
        if (!isSet || deal == null) { dismiss(); return }
        // The deal's price for the cart's current order type; it is shown in the title and given
        // to the first row.
        val price = deal.getPrice(home.getCart().order_type)
        binding.title.text = getString(R.string.concat, deal.name, PriceHelper.formatPrice(price, true))

        val dealItemAdapter = object : DealItemAdapter(requireContext()) {
            override fun onDealItemClicked(dealItem: DealItemSize) {
                dealRowAdapter.updateDealRow(
                    slotId,
                    OrderRow(item_id = dealItem.item.id, item_name = dealItem.item.name, size_id = dealItem.size.id, size_name = dealItem.size.name),
                )
                slotId = null
                // With the offered sizes cleared, a slot must be tapped again before another size
                // can be picked.
                addItems(emptyList())
            }
        }
        dealRowAdapter = object : DealRowAdapter(requireContext()) {
            override fun onDealRowClicked(dealRow: DealItemRow) {
                // The tapped slot's sizes are offered until one is picked.
                slotId = dealRow.id
                dealItemAdapter.addItems(dealRow.sizes)
            }
        }
        binding.dealRowList.adapter = dealRowAdapter
        binding.dealItemList.adapter = dealItemAdapter
        // An edited deal's rows fill its slots in order.
        dealRowAdapter.addDealRows(deal.deal_items.mapIndexed { index, slot -> DealItemRow(slot.id, slot.name, slot.sizes, rows?.getOrNull(index)) })
        slotId = null

        binding.comment.setText(rows?.firstOrNull()?.comment)
        setUpCount(rows?.firstOrNull()?.count ?: 1, binding.countText, binding.decreaseBtn, binding.increaseBtn)
        setUpButtons(rows == null, binding.saveBtn, binding.removeBtn, {
            // Keeping the edited group's id lets updateDealRows replace that group; a new deal
            // gets a fresh random id.
            val groupId = rows?.firstOrNull()?.group_id ?: UUID.randomUUID()
            val comment = binding.comment.text?.toString()?.ifBlank { null }
            val newRows = buildRows(deal, dealRowAdapter.getDealRows(), groupId, count, price, comment)
            when {
                // The dialog stays open so the user can fill the missing slot.
                newRows == null -> showMessage(getString(R.string.error_deal_slots))
                rows == null -> { home.addDealRows(newRows); dismiss() }
                else -> { home.updateDealRows(groupId, newRows); dismiss() }
            }
        }) { rows?.firstOrNull()?.group_id?.let { home.removeDealRows(it) } }
    }
}
