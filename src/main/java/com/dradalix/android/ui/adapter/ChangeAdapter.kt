/*
 * Lists Change entries with their title and creation time, and lets one row at a time be selected.
 * The selected row is highlighted and its Change is passed to onClick. selectedPosition holds the
 * highlighted index, with -1 meaning none, and is reset by addChanges and clearSelected.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowChangeBinding
import com.dradalix.android.model.local.Change
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.ViewHelper

abstract class ChangeAdapter(
    context: Context
) : BaseAdapter(context) {

    private val changes = mutableListOf<Change>()
    /**
     * An index into changes, so it only has meaning for the list it was set against.
     */
    private var selectedPosition = -1

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowChangeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChangeViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChangeViewHolder) {
            val change = changes[position]

            holder.binding.changeName.text = change.title
            holder.binding.changeTime.text = DatetimeHelper.formatTime(change.created_at)

            // Both colors are set because a recycled row keeps its last background. After the
            // selection moves from row 2 to row 5, row 2 is rebound with white.
            if (position == selectedPosition) {
                holder.binding.root.setBackgroundResource(R.color.selected)
            } else {
                holder.binding.root.setBackgroundResource(R.color.white)
            }
        }
    }

    override fun getCount(): Int {
        return changes.size
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    fun addChanges(changes: List<Change>?) {
        this.changes.clear()
        // Reset together with the list so an index into the old list does not highlight an
        // unrelated row of the new one.
        this.selectedPosition = -1

        changes?.let {
            this.changes.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun clearSelected() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    inner class ChangeViewHolder(
        internal val binding: RowChangeBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // Clicking the row that is already selected does nothing, so onClick runs once
                    // per new selection.
                    // A tap while the list is being refreshed has no position (-1) and is dropped.
                    if (bindingAdapterPosition in changes.indices && selectedPosition != bindingAdapterPosition) {
                        // The position is stored before notifyDataSetChanged so the redraw
                        // highlights this row. The Change is read before onClick runs.
                        selectedPosition = bindingAdapterPosition
                        val change = changes[selectedPosition]
                        notifyDataSetChanged()
                        onClick(change)
                    }
                }
            }
        }
    }

    abstract fun onClick(change: Change)
}
