/*
 * Shows a list of Table items as clickable rows and hands each click to a subclass through
 * onTableClicked. addTables replaces the whole list and redraws it. Binding puts one label on both
 * the text view and the row's content description, and hides the inner views from accessibility
 * services.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowTableBinding
import com.dradalix.android.model.result.Table
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class TableAdapter(context: Context) : BaseAdapter(context) {
    /**
     * Row data, indexed by adapter position and changed only by addTables.
     */
    private val tables = mutableListOf<Table>()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TableViewHolder(RowTableBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TableViewHolder) {
            val table = tables[position]
            val announcement = OrderContextLabel.table(table.table_number, table.alias)
            holder.binding.tableNumber.text = announcement
            holder.binding.root.contentDescription = announcement
            // The label and icon are hidden from accessibility services so a screen reader
            // announces the row's description once instead of repeating its parts.
            holder.binding.tableNumber.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            holder.binding.tableIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    override fun getCount(): Int = tables.size
    override fun getEmptyMessage(): String = ""

    fun addTables(tables: List<Table>) {
        this.tables.clear()
        this.tables.addAll(tables)
        notifyDataSetChanged()
    }

    inner class TableViewHolder(internal val binding: RowTableBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // bindingAdapterPosition can be -1 while the list is changing, so getOrNull yields
            // null and that click is ignored.
            binding.root.setOnSingleClickListener { tables.getOrNull(bindingAdapterPosition)?.let(::onTableClicked) }
        }
    }

    abstract fun onTableClicked(table: Table)
}
