/*
 * Lists the printers saved in preferences and, on Print, sends the kept order's receipt to each
 * selected printer. The receipt is built once from ReceiptPrinter.lines and converted with
 * toEscPos, then the sends run on the IO dispatcher. A printer whose send throws is collected
 * instead of stopping the others. When every send succeeds the dialog closes; otherwise a message
 * names each failed printer and the dialog stays open for another try.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogPrintBinding
import com.dradalix.android.model.local.Printer
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.adapter.SelectPrinterAdapter
import com.dradalix.android.ui.base.BindingDialog
import com.dradalix.android.utility.AppPreferences
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import com.dradalix.android.utility.printing.ReceiptPrinter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Prints the order's receipt to the printers chosen among those set up on this device (a lone
 * printer is used unchecked).
 */
@AndroidEntryPoint(BindingDialog::class)
class PrintDialog : Hilt_PrintDialog<DialogPrintBinding>(DialogPrintBinding::inflate) {
    companion object {
        fun newInstance(): PrintDialog = PrintDialog()
    }

    @Inject
    lateinit var preferences: AppPreferences
    /**
     * Set in onViewCreated before the print button can be tapped.
     */
    private lateinit var printerAdapter: SelectPrinterAdapter

    fun setData(order: Order) = keepOrder(order)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val order = keptOrder() ?: run { dismiss(); return }
        printerAdapter = SelectPrinterAdapter(requireContext())
        binding.printerList.adapter = printerAdapter
        // The list shows only printers saved in preferences; with none saved, the selection is
        // empty and Print only shows a message.
        printerAdapter.addPrinters(preferences.getPrinters())
        binding.printBtn.setOnSingleClickListener {
            val printers = printerAdapter.getSelectedPrinters()
            if (printers.isEmpty()) {
                showMessage(getString(R.string.error_no_printer_selected))
            } else {
                print(order, printers)
            }
        }
    }

    private fun print(order: Order, printers: List<Printer>) {
        // The IO work gets the application context, which outlives this dialog.
        val context = requireContext().applicationContext
        val data = ReceiptPrinter.toEscPos(ReceiptPrinter.lines(requireContext(), order))
        showLoading(getString(R.string.printing))
        // The button stays disabled until every send has returned, which blocks a second print
        // while one is running.
        binding.printBtn.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            val failed = withContext(Dispatchers.IO) {
                // Sends run one after another in list order; runCatching turns a throw into a
                // failure for that printer only.
                printers.filter { printer -> runCatching { ReceiptPrinter.send(context, printer, data) }.isFailure }
            }
            // The code is back on the main thread here, since lifecycleScope launches on the main
            // dispatcher.
            hideLoading()
            binding.printBtn.isEnabled = true
            if (failed.isEmpty()) {
                showMessage(getString(R.string.print_done))
                dismiss()
            } else {
                // Each failed printer gets its own line, e.g. two failures give two lines, one per
                // printer name.
                showMessage(failed.joinToString("\n") { getString(R.string.print_failed, it.name) })
            }
        }
    }
}
