package com.dradalix.android.pay

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.AppRule
import com.dradalix.android.R
import com.dradalix.android.model.enums.PrinterType
import com.dradalix.android.model.local.Printer
import com.dradalix.android.stubs.printer.PrinterStandIn
import com.dradalix.android.ui.fragment.PayFragment
import com.dradalix.android.ui.fragment.PrinterSetupFragment
import com.dradalix.android.utility.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * J10 (printer setup) and J9 (printing an order) against the printer stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class PrintTest {
    @get:Rule val app = AppRule()
    private val screen = Screen(app)
    private val printer = PrinterStandIn()
    private val port = printer.start()

    @After
    fun stopPrinter() = printer.stop()

    private val preferences get() = AppPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun setUpPrinters() {
        app.launch()
        shadowOf(app.activity).clickMenuItem(R.id.nav_printer_setup)
        app.waitFor { screen.fragment is PrinterSetupFragment && screen.fragment.view != null }
        fun add(name: String, address: String, port: Int) {
            screen.view<EditText>(R.id.new_printer_name).setText(name)
            screen.view<EditText>(R.id.new_printer_address).setText(address)
            screen.view<EditText>(R.id.new_printer_port).setText(port.toString())
            screen.tap(R.id.add_printer_btn)
        }
        add("صندوق", "127.0.0.1", port)
        add("آشپزخانه", "127.0.0.1", port + 1)
        val list = screen.view<RecyclerView>(R.id.printer_list)
        fun rows() = app.layout().let { app.texts(list).filter { it != "حذف" } }
        assertEquals(listOf("صندوق", "127.0.0.1:$port", "آشپزخانه", "127.0.0.1:${port + 1}"), rows())
        screen.tap(screen.find("آشپزخانه", list).let { (it.parent.parent as View).findViewById(R.id.delete_btn) })
        assertEquals(listOf("صندوق", "127.0.0.1:$port"), rows())
        assertEquals(listOf(Printer("صندوق", PrinterType.TCP, "127.0.0.1", port)), preferences.getPrinters())
    }

    @Test
    fun printFromHomeAndFromThePayScreen() {
        preferences.setPrinters(listOf(Printer("صندوق", PrinterType.TCP, "127.0.0.1", port), Printer("آشپزخانه", PrinterType.TCP, "127.0.0.1", port + 1)))
        screen.orderFromHome(R.id.print_btn)
        val home = screen.fragment.childFragmentManager
        // Two printers, none chosen: refused.
        screen.tap(screen.dialog(home, "PrintDialog").findViewById(R.id.print_btn))
        assertEquals("چاپگری انتخاب نشده است", ShadowToast.getTextOfLatestToast())
        screen.find("صندوق", screen.dialog(home, "PrintDialog")).performClick()
        screen.tap(screen.dialog(home, "PrintDialog").findViewById(R.id.print_btn))
        app.waitFor { printer.jobs.size == 1 && home.findFragmentByTag("PrintDialog") == null }
        val receipt = printer.jobs.single()
        assertTrue(receipt, receipt.contains("نوشابه"))
        assertTrue(receipt, receipt.contains("جمع جزء: ۳۵٬۰۰۰ تومان"))
        assertTrue(receipt, receipt.contains("هزینهٔ خدمات: ۳٬۱۵۰ تومان"))
        assertTrue(receipt, receipt.contains("جمع کل: ۳۸٬۱۵۰ تومان"))
        assertTrue(receipt, receipt.contains("بیرون‌بر"))

        // Paid by card on the pay screen, then done and print.
        screen.tap(R.id.continue_btn)
        screen.tap(screen.dialog(screen.fragment.childFragmentManager, "OrderActionDialog").findViewById(R.id.pay_btn))
        app.waitFor { (screen.fragment as? PayFragment)?.view != null && screen.text(R.id.amount).isNotBlank() }
        screen.tap("کارت", screen.view(R.id.pay_method_list))
        screen.tap(R.id.save_btn)
        app.waitFor { screen.view<View>(R.id.payment_done_holder).visibility == View.VISIBLE }
        screen.tap(R.id.done_print_btn)
        val activity = app.activity.supportFragmentManager
        app.waitFor { activity.findFragmentByTag("PrintDialog") != null }
        screen.find("صندوق", screen.dialog(activity, "PrintDialog")).performClick()
        screen.tap(screen.dialog(activity, "PrintDialog").findViewById(R.id.print_btn))
        app.waitFor { printer.jobs.size == 2 }
        assertTrue(printer.jobs[1].contains("جمع کل: ۳۸٬۱۵۰ تومان"))
    }
}
