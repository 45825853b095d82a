/*
 * Lists printers with one checkable row each. The checked state is written into the isSelected
 * field of the Printer objects themselves, so the selection lives in the same instances the caller
 * passed to addPrinters. getSelectedPrinters reads those fields back, except that a single listed
 * printer counts as selected whether or not it is checked.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowSelectPrinterBinding
import com.dradalix.android.model.local.Printer
import com.dradalix.android.ui.base.BaseAdapter

class SelectPrinterAdapter(context: Context) : BaseAdapter(context) {

  private val printers: MutableList<Printer> = mutableListOf()

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val binding = RowSelectPrinterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return SelectPrinterViewHolder(binding)
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is SelectPrinterViewHolder) {
      val printer = printers[position]
      holder.binding.printer.setText(printer.name)
      // The bind restores the check from isSelected, so a reused row shows this printer's state
      // and not the state of its earlier row.
      holder.binding.printer.isChecked = printer.isSelected
    }
  }

  override fun getCount(): Int = printers.size
  override fun getEmptyMessage(): String = context.getString(R.string.empty_printers)

  inner class SelectPrinterViewHolder(internal val binding: RowSelectPrinterBinding) : RecyclerView.ViewHolder(binding.root) {
    init {
      // The listener updates the printer at the holder's current position, and getOrNull skips the
      // update when that position is -1 or out of range.
      binding.printer.setOnCheckedChangeListener { _, isChecked ->
        printers.getOrNull(bindingAdapterPosition)?.isSelected = isChecked
      }
    }
  }

  fun addPrinters(printers: List<Printer>?) {
    this.printers.clear()
    // A null argument leaves the list empty.
    printers?.let { this.printers.addAll(it) }
    notifyDataSetChanged()
  }

  /**
   * With three printers and only the second checked, the result is [second]; with one unchecked
   * printer, it is that printer; with none, it is empty.
   */
  fun getSelectedPrinters(): List<Printer> {
    // A lone printer is used whether or not it was checked
    return when {
      printers.size == 1 -> printers
      else -> printers.filter { it.isSelected }
    }
  }
}
