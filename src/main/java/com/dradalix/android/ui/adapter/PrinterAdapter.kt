/*
 * Shows saved printers as rows whose address text, icon and tint depend on the connection type.
 * The list is private and changes only through addPrinters, addPrinter, removePrinter and clear,
 * and each of them redraws the whole list afterwards. Row taps and delete taps find their printer
 * from the holder's current adapter position and pass it to open hooks that subclasses may
 * override. A delete tap first removes the printer from the list and then calls its hook.
 * Duplicates, judged by Printer equality, are kept out on add.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowPrinterBinding
import com.dradalix.android.model.enums.PrinterType
import com.dradalix.android.model.local.Printer
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ImageViewHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class PrinterAdapter(context: Context, private val showDelete: Boolean) : BaseAdapter(context) {

  /**
   * addPrinters and addPrinter keep this list free of entries that are equal under Printer's
   * equals.
   */
  private val printers: MutableList<Printer> = mutableListOf()

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val binding: RowPrinterBinding = RowPrinterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return PrinterViewHolder(binding)
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is PrinterViewHolder) {
      // position indexes this list directly, because getCount reports its size.
      val printer = printers[position]
      holder.binding.printerName.setText(printer.name)
      when (printer.type) {
        PrinterType.USB -> {
          // USB rows pass the product id first and then the address as the two format arguments of
          // concat_colon.
          holder.binding.printerAddress.text = context.getString(R.string.concat_colon, printer.productId.toString(), printer.address)
          holder.binding.printerIcon.setImageResource(R.drawable.ic_printer_usb)
          ImageViewHelper.setTint(holder.binding.printerIcon, R.color.warning)
        }
        PrinterType.Bluetooth -> {
          holder.binding.printerAddress.setText(printer.address)
          holder.binding.printerIcon.setImageResource(R.drawable.ic_printer_bluetooth)
          ImageViewHelper.setTint(holder.binding.printerIcon, R.color.blue)
        }
        PrinterType.TCP -> {
          // TCP rows reverse that order: the address comes first and the port second.
          holder.binding.printerAddress.text = context.getString(R.string.concat_colon, printer.address, printer.port.toString())
          holder.binding.printerIcon.setImageResource(R.drawable.ic_printer_tcp)
          ImageViewHelper.setTint(holder.binding.printerIcon, R.color.success)
        }
      }
    }
  }

  override fun getCount(): Int = printers.size
  override fun getEmptyMessage(): String = context.getString(R.string.empty_printers)

  /**
   * These hooks do nothing by default, so a subclass overrides only the events it handles.
   */
  open fun onPrinterClicked(printer: Printer) {}
  open fun onPrinterDeleted(printer: Printer) {}

  inner class PrinterViewHolder(internal val binding: RowPrinterBinding) : RecyclerView.ViewHolder(binding.root) {
    init {
      when {
        // showDelete is fixed at construction, so setting visibility once per holder in init is
        // enough for every later bind.
        showDelete -> binding.deleteBtn.visibility = View.VISIBLE
        else -> binding.deleteBtn.visibility = View.GONE
      }
      binding.root.setOnSingleClickListener {
        // getOrNull turns a NO_POSITION (-1) or an index that is stale after a list change into
        // null, and the tap is then ignored.
        val printer = printers.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
        notifyDataSetChanged()
        onPrinterClicked(printer)
      }
      binding.deleteBtn.setOnSingleClickListener {
        val printer = printers.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
        // Removal happens before the hook, so onPrinterDeleted sees a list that no longer holds
        // the printer.
        removePrinter(printer)
        onPrinterDeleted(printer)
      }
    }
  }

  fun addPrinters(printers: List<Printer>?) {
    this.printers.clear()
    // A null argument leaves the list empty, and distinct keeps the first of any equal printers,
    // so [A, B, A] becomes [A, B].
    printers?.let { this.printers.addAll(it.distinct()) }
    notifyDataSetChanged()
  }

  fun addPrinter(printer: Printer) {
    // An equal printer that is already listed is not added again, but the refresh still runs.
    if (!this.printers.contains(printer)) {
      this.printers.add(printer)
    }
    notifyDataSetChanged()
  }

  fun removePrinter(printer: Printer) {
    // Only the first equal element is removed, and an absent printer leaves the list unchanged.
    this.printers.remove(printer)
    notifyDataSetChanged()
  }

  fun clear() {
    this.printers.clear()
    notifyDataSetChanged()
  }
}
