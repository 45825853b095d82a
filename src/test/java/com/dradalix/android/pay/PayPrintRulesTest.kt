/*
 * Checks pay-screen and printing rules without a running screen: how PayLogAdapter and
 * PayViewModel add up paid and pending amounts, cash change, how a selected payment is kept across
 * reloads, the lines ReceiptPrinter produces for an order, and which printers SelectPrinterAdapter
 * counts as selected. Adapters are built on the Robolectric application context and fed lists
 * directly.
 */
package com.dradalix.android.pay

import com.dradalix.android.di.BranchModule
import com.dradalix.android.model.enums.*
import com.dradalix.android.model.local.Printer
import com.dradalix.android.model.result.*
import com.dradalix.android.ui.adapter.*
import com.dradalix.android.ui.viewmodel.PayViewModel
import com.dradalix.android.utility.printing.ReceiptPrinter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

/** The rules of the pay screen and of printing. */
@RunWith(RobolectricTestRunner::class)
class PayPrintRulesTest {
    // Robolectric's application, used as the context for adapters and receipt formatting.
    private val context = RuntimeEnvironment.getApplication()

    // A completed invoice status unless another is given.
    private fun payLog(type: PayMethodType, amount: Double, status: PayLogInvoiceStatus = PayLogInvoiceStatus.COMPLETED) =
        PayLog(pay_method = PayMethod(type = type), amount = amount, invoice_status = status)

    // An adapter whose onSelect does nothing, so selection runs without a screen.
    private fun payLogAdapter() = object : PayLogAdapter(context) {
        override fun onSelect(paylog: PayLog) = Unit
    }

    @Test
    fun paidAndBalanceLeaveOutPendingInvoices() {
        val paidInvoice = payLog(PayMethodType.ChicPay, 30000.0)
        val payLogs = listOf(
            payLog(PayMethodType.Cash, 100000.0), payLog(PayMethodType.ChicPay, 50000.0, PayLogInvoiceStatus.PENDING),
            paidInvoice, payLog(PayMethodType.ChicPay, 20000.0, PayLogInvoiceStatus.EXPIRED),
        )
        val adapter = payLogAdapter().apply { addPayLogs(payLogs, null) }
        // 100,000 cash + 30,000 completed invoice = 130,000; the pending 50,000 and the expired
        // 20,000 are left out.
        assertEquals(130000.0, adapter.getPaidPrice(), 0.0)
        // With the completed invoice's id left out, only the 100,000 cash remains.
        assertEquals(100000.0, adapter.getPaidPrice(paidInvoice.id), 0.0)
        // Only the pending invoice is counted; the expired one is not.
        assertEquals(50000.0, PayViewModel.pendingPrice(payLogs), 0.0)
    }

    @Test
    fun changeAndNotEnoughCash() {
        // No cash given is the amount itself.
        assertEquals(listOf(30000.0, 0.0, null, 0.0), listOf(50000.0, 20000.0, 10000.0, 0.0).map { PayViewModel.change(it, 20000.0) })
    }

    @Test
    fun selectionKeptAcrossReloads() {
        val first = payLog(PayMethodType.Cash, 1000.0)
        val invoice = payLog(PayMethodType.ChicPay, 2000.0, PayLogInvoiceStatus.PENDING)
        val adapter = payLogAdapter().apply { addPayLogs(listOf(first, invoice), invoice.id) }
        // The reload brings the invoice back as a new, completed copy with the same id; the
        // selection follows the id and picks up the new status.
        adapter.addPayLogs(listOf(first, invoice.copy(invoice_status = PayLogInvoiceStatus.COMPLETED)), invoice.id)
        assertEquals(PayLogInvoiceStatus.COMPLETED, adapter.getSelectedPayLog()!!.invoice_status)
        // The selected payment's position is shown in Persian digits: the second entry.
        assertEquals("۲", adapter.getSelectedPosition())
        adapter.addPayLogs(listOf(first), invoice.id)
        // When the selected id is no longer in the list, the position reads as a new payment.
        assertEquals("جدید", adapter.getSelectedPosition())
    }

    @Test
    fun receiptLinesAndTotals() {
        val order = Order(OrderType.EatIn).apply {
            daily_count = 12
            table_number = 4
            created_at = "2024-03-20T13:05:00"
            description = "بدون یخ"
            discount = 10000.0
            service_charge_percent = 10.0
            orderRows.add(OrderRow(item_name = "نوشابه", size_name = "قوطی", count = 2, unitPrice = 35000.0, comment = "سرد"))
            orderRows.add(OrderRow(item_name = "دوغ", unitPrice = 30000.0))
        }
        // No branch is set, so the receipt lines begin with the order number.
        BranchModule.setBranch(null)
        // 2 × 35,000 + 30,000 = 100,000; less 10,000 is 90,000; 10% service on 90,000 = 9,000;
        // total 99,000. A row's comment follows that row, and the order's description follows the
        // last row.
        assertEquals(
            listOf(
                "#۱۲", "میز ۴", "۱۴۰۳/۰۱/۰۱ ۱۳:۰۵", "--------------------------------",
                "نوشابه قوطی × ۲  ۷۰٬۰۰۰", "یادداشت: سرد", "دوغ × ۱  ۳۰٬۰۰۰", "یادداشت: بدون یخ",
                "--------------------------------",
                "جمع جزء: ۱۰۰٬۰۰۰ تومان", "تخفیف: ۱۰٬۰۰۰ تومان", "هزینهٔ خدمات: ۹٬۰۰۰ تومان", "جمع کل: ۹۹٬۰۰۰ تومان",
            ),
            ReceiptPrinter.lines(context, order),
        )
    }

    @Test
    fun aLonePrinterIsUsedUnchecked() {
        val adapter = SelectPrinterAdapter(context)
        val counter = Printer("صندوق", address = "127.0.0.1")
        adapter.addPrinters(listOf(counter))
        // A single printer counts as selected without being checked.
        assertEquals(listOf(counter), adapter.getSelectedPrinters())
        val kitchen = Printer("آشپزخانه", address = "127.0.0.1", port = 9101)
        adapter.addPrinters(listOf(counter, kitchen))
        // With two printers none is chosen until one is checked.
        assertTrue(adapter.getSelectedPrinters().isEmpty())
        kitchen.isSelected = true
        assertEquals(listOf(kitchen), adapter.getSelectedPrinters())
    }
}
