package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogAddDealRowBinding
import com.dradalix.android.model.local.DealItemRow
import com.dradalix.android.model.result.Deal
import com.dradalix.android.model.result.DealItemSize
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.adapter.DealItemAdapter
import com.dradalix.android.ui.adapter.DealRowAdapter
import com.dradalix.android.ui.base.BaseDialog
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

/**
 * Adds a deal to the cart, each of its slots filled with one of the slot's item sizes, or edits or
 * removes a deal's rows in the cart.
 */
class AddDealRowDialog : BaseDialog() {
    companion object {
        private const val TAG = "AddDealRowDialog"

        fun newInstance() = AddDealRowDialog()

        /**
         * The cart rows of a deal whose slots are all filled: one row per slot, sharing groupId;
         * the first carries the deal's price and the others 0. Null while a slot is empty.
         */
        fun buildRows(deal: Deal, slots: List<DealItemRow>, groupId: UUID, count: Int, price: Double, comment: String?): List<OrderRow>? {
            if (slots.isEmpty() || slots.any { it.orderRow == null }) return null
            return slots.mapIndexed { index, slot ->
                slot.orderRow!!.copy(
                    deal_id = deal.id, group_id = groupId, group = deal.name, count = count,
                    unitPrice = if (index == 0) price else 0.0, comment = comment,
                )
            }
        }
    }

    private var _binding: DialogAddDealRowBinding? = null
    private val binding get() = _binding!!
    private val home: HomeViewModel
        get() = ViewModelProvider(requireParentFragment())[HomeViewModel::class.java]

    private var isSet = false
    private var deal: Deal? = null
    private var orderRows: List<OrderRow>? = null
    private var slotId: UUID? = null
    private var count = 1
    private lateinit var dealRowAdapter: DealRowAdapter

    fun open(fragment: Fragment, deal: Deal) = show(fragment, deal, null)

    fun edit(fragment: Fragment, orderRows: List<OrderRow>) = show(fragment, null, orderRows)

    private fun show(fragment: Fragment, deal: Deal?, orderRows: List<OrderRow>?) {
        if (isAdded) return
        isSet = true
        this.deal = deal
        this.orderRows = orderRows
        show(fragment.childFragmentManager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogAddDealRowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // What to show lives in fields only; a dialog restored without them closes.
        val rows = orderRows
        val deal = deal ?: rows?.firstOrNull()?.deal_id?.let { home.findDeal(it) }
        if (!isSet || deal == null) { dismiss(); return }
        val price = deal.getPrice(home.getCard().order_type)
        binding.title.text = getString(R.string.concat, deal.name, PriceHelper.formatPrice(price, true))

        val dealItemAdapter = object : DealItemAdapter(requireContext()) {
            override fun onDealItemClicked(dealItem: DealItemSize) {
                dealRowAdapter.updateDealRow(
                    slotId,
                    OrderRow(item_id = dealItem.item.id, item_name = dealItem.item.name, size_id = dealItem.size.id, size_name = dealItem.size.name),
                )
                slotId = null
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
        count = rows?.firstOrNull()?.count ?: 1
        binding.countText.text = NumberHelper.formatPersianNumber(count)
        binding.decreaseBtn.setOnClickListener { if (count > 1) count--; binding.countText.text = NumberHelper.formatPersianNumber(count) }
        binding.increaseBtn.setOnClickListener { count++; binding.countText.text = NumberHelper.formatPersianNumber(count) }

        binding.saveBtn.setText(if (rows == null) R.string.add_to_cart else R.string.save_changes)
        binding.saveBtn.setOnSingleClickListener {
            val groupId = rows?.firstOrNull()?.group_id ?: UUID.randomUUID()
            val comment = binding.comment.text?.toString()?.ifBlank { null }
            val newRows = buildRows(deal, dealRowAdapter.getDealRows(), groupId, count, price, comment)
            when {
                newRows == null -> showMessage(getString(R.string.error_deal_slots))
                rows == null -> { home.addDealRows(newRows); dismiss() }
                else -> { home.updateDealRows(groupId, newRows); dismiss() }
            }
        }
        binding.removeBtn.visibility = if (rows == null) View.GONE else View.VISIBLE
        binding.removeBtn.setOnSingleClickListener {
            rows?.firstOrNull()?.group_id?.let { home.removeDealRows(it) }
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
