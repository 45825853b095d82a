/*
 * Checks printer setup and printing in Robolectric against a local receiving printer that records
 * each job as text. One test adds and removes printers on the setup screen and reads back what
 * AppPreferences stored; the other stores two printers first, then prints an order from home and
 * again from the pay screen once it is paid. Printing is only sent after a printer is chosen in
 * the print dialog, and the checks wait until the printer has recorded the expected number of
 * jobs.
 */
package com.dradalix.android.pay

import android.view.View
import android.widget.EditText
import com.dradalix.android.*
import com.dradalix.android.model.enums.PrinterType
import com.dradalix.android.model.local.Printer
import com.dradalix.android.stubs.printer.PrinterStandIn
import com.dradalix.android.ui.fragment.*
import com.dradalix.android.utility.AppPreferences
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Printer setup and printing an order, against the printer stand-in. */
@RunWith(RobolectricTestRunner::class)
class PrintTest {
    @get:Rule val app = AppRule()
    private val printer = PrinterStandIn()
    /**
     * The printer starts listening when the test instance is made and gives back its port; the
     * second printer is set up on the next port.
     */
    private val port = printer.start()
    /**
     * A new AppPreferences on each use, reading what is stored at that moment.
     */
    private val preferences get() = AppPreferences(RuntimeEnvironment.getApplication())

    @After
    fun stopPrinter() = printer.stop()

    @Test
    fun setUpPrinters() {
        app.launch()
        shadowOf(app.activity).clickMenuItem(R.id.nav_printer_setup)
        app.waitFor { app.screen is PrinterSetupFragment && app.screen.view != null }
        fun add(name: String, port: Int) {
            app.view<EditText>(R.id.new_printer_name).setText(name)
            app.view<EditText>(R.id.new_printer_address).setText("127.0.0.1")
            app.view<EditText>(R.id.new_printer_port).setText(port.toString())
            app.tap(R.id.add_printer_btn)
        }
        add("صندوق", port)
        add("آشپزخانه", port + 1)
        val list = app.view<View>(R.id.printer_list)
        // Lays the list out first so its rows exist, and drops the delete buttons' labels.
        fun rows() = app.run { layout(); texts(list) }.filter { it != "حذف" }
        assertEquals(listOf("صندوق", "127.0.0.1:$port", "آشپزخانه", "127.0.0.1:${port + 1}"), rows())
        // The delete button sits in the row two levels above the name's text view.
        app.tap((app.find("آشپزخانه", list).parent.parent as View).findViewById<View>(R.id.delete_btn))
        assertEquals(listOf("صندوق", "127.0.0.1:$port"), rows())
        // Only the remaining printer is stored.
        assertEquals(listOf(Printer("صندوق", PrinterType.TCP, "127.0.0.1", port)), preferences.getPrinters())
    }

    @Test
    fun printFromHomeAndFromThePayScreen() {
        // Stored before launch, so the print dialog offers both printers.
        preferences.setPrinters(listOf(Printer("صندوق", PrinterType.TCP, "127.0.0.1", port), Printer("آشپزخانه", PrinterType.TCP, "127.0.0.1", port + 1)))
        app.orderFromHome(R.id.print_btn)
        // Two printers, none chosen: refused.
        app.tap(app.dialog("PrintDialog").findViewById<View>(R.id.print_btn))
        // With two printers nothing is selected by itself, so printing is refused.
        assertEquals("چاپگری انتخاب نشده است", app.toast())
        app.find("صندوق", app.dialog("PrintDialog")).performClick()
        app.tap(app.dialog("PrintDialog").findViewById<View>(R.id.print_btn))
        app.waitFor { printer.jobs.size == 1 && !app.isShown("PrintDialog") }
        val receipt = printer.jobs.single()
        // The job text holds the take-out label, the item and the 38,150 total.
        listOf("بیرون‌بر", "نوشابه", "جمع کل: ۳۸٬۱۵۰ تومان").forEach { assertTrue(receipt, it in receipt) }

        // Paid by card on the pay screen, then done and print.
        app.tap(R.id.continue_btn)
        app.tap(app.dialog("OrderActionDialog").findViewById<View>(R.id.pay_btn))
        app.waitFor { (app.screen as? PayFragment)?.view != null && app.text(R.id.amount).isNotBlank() }
        app.tap("کارت", app.view(R.id.pay_method_list))
        app.tap(R.id.save_btn)
        app.waitFor { app.view<View>(R.id.payment_done_holder).visibility == View.VISIBLE }
        app.tap(R.id.done_print_btn)
        // The pay screen's print dialog is looked up in the activity's fragment manager.
        val activity = app.activity.supportFragmentManager
        app.waitFor { activity.findFragmentByTag("PrintDialog") != null }
        app.find("صندوق", app.dialog("PrintDialog", activity)).performClick()
        app.tap(app.dialog("PrintDialog", activity).findViewById<View>(R.id.print_btn))
        app.waitFor { printer.jobs.size == 2 }
        // The second job is the same order's receipt, printed after payment.
        assertTrue(printer.jobs[1].contains("جمع کل: ۳۸٬۱۵۰ تومان"))
    }
}
