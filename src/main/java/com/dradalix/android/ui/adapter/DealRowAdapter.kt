/*
 * Shows the slots of a deal as rows, each with the chosen order row's full name or a "choose"
 * prompt while it is empty. addDealRows replaces the list. updateDealRow then fills one slot in
 * place by its UUID and redraws only that row. getDealRows hands back the adapter's own list, so
 * callers read the current choices, and taps go to onDealRowClicked.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowDealRowBinding
import com.dradalix.android.model.local.DealItemRow
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

abstract class DealRowAdapter(context: Context): BaseAdapter(context) {
    private val dealRowList: MutableList<DealItemRow> = mutableListOf()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            RowDealRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DealRowViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DealRowViewHolder -> {
                val dealRow = dealRowList[position]
                // A null orderRow marks an unfilled slot, which shows the choose prompt instead of
                // a name.
                if (dealRow.orderRow != null) {
                    holder.binding.itemName.text = dealRow.orderRow?.fullName
                } else {
                    holder.binding.itemName.text = context.getString(R.string.choose)
                }
            }
        }
    }

    /**
     * Returns the backing MutableList itself, typed as List, so later updateDealRow calls show
     * through it.
     */
    fun getDealRows(): List<DealItemRow> {
        return dealRowList
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        return dealRowList.size
    }

    fun addDealRows(dealRows: List<DealItemRow>) {
        dealRowList.clear()
        dealRowList.addAll(dealRows)
        notifyDataSetChanged()
    }

    fun updateDealRow(id: UUID?, orderRow: OrderRow) {
        // Only the first row with a matching id is changed; a null id matches the first row whose
        // id is also null.
        val index = dealRowList.indexOfFirst { it.id == id }
        // An id that matches no row is ignored without error.
        if (index != -1) {
            // The row object is changed in place rather than replaced, so references held
            // elsewhere see the new order row.
            dealRowList[index].orderRow = orderRow
            notifyItemChanged(index)
        }
    }

    inner class DealRowViewHolder(internal val binding: RowDealRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnSingleClickListener {
                // Positions map directly onto dealRowList; getOrNull ignores a tap while the
                // position is NO_POSITION (-1).
                dealRowList.getOrNull(bindingAdapterPosition)?.let(::onDealRowClicked)
            }
        }
    }

    abstract fun onDealRowClicked(dealRow: DealItemRow)

}
