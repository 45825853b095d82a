/*
 * Pays for a take-out order on the pay screen in Robolectric, with both the shop server and a
 * payment provider running locally for the test. The shared orderFromHome builds a one-soft-drink
 * cart from home and opens an action; PrintTest uses it too. The test then adds cash, invoice and
 * card payments through the form, waits after each save for the server's pay logs to reach a count
 * and for loading to end, then completes the invoice at the provider and lets the screen's poll
 * find it. It ends by moving the paid order to history and returning home.
 */
package com.dradalix.android.pay

import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.dradalix.android.*
import com.dradalix.android.model.enums.*
import com.dradalix.android.stubs.payment.PaymentProviderStandIn
import com.dradalix.android.stubs.server.ChicPayInvoiceHook
import com.dradalix.android.ui.component.PriceEditText
import com.dradalix.android.ui.fragment.*
import com.dradalix.android.ui.viewmodel.PayViewModel
import java.util.UUID
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** From home: a take-out cart of one soft drink (35,000 + 9% service), then Continue and the action (also for PrintTest). */
fun AppRule.orderFromHome(actionId: Int) {
    launch()
    tap(R.id.new_takeout_order)
    tap("نوشیدنی")
    tap("نوشیدنی سرد")
    tap("نوشابه")
    tap(dialog("AddOrderRowDialog").findViewById<View>(R.id.save_btn))
    tap(R.id.continue_btn)
    // The action button tapped in the order-action dialog, such as pay or print.
    tap(dialog("OrderActionDialog").findViewById<View>(actionId))
}

/** Paying an order from home against the shop-server and payment-provider stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PayScreenTest {
    @get:Rule val app = AppRule()
    /**
     * Started when the test instance is created and stopped after each test.
     */
    private val provider = PaymentProviderStandIn().apply { start() }

    @After
    fun stopProvider() = provider.stop()

    /**
     * Whether a view on the current screen is visible right now.
     */
    private fun shown(id: Int) = app.view<View>(id).visibility == View.VISIBLE

    /** The form's views (payment rows have ids of their own, such as amount). */
    private fun <T : View> form(id: Int): T = app.view<View>(R.id.payment_holder).findViewById(id)

    /**
     * Fills the amount, then the cash given and the phone only when passed, and saves.
     */
    private fun pay(amount: Int, cash: Int? = null, phone: String? = null) {
        form<PriceEditText>(R.id.amount).setText(amount.toString())
        cash?.let { form<PriceEditText>(R.id.cash_amount).setText(it.toString()) }
        phone?.let { app.view<EditText>(R.id.phone_number).setText(it) }
        app.tap(R.id.save_btn)
    }

    private fun select(payment: String) = app.tap(payment, app.view(R.id.payment_list))

    private fun card() = app.tap("کارت", app.view(R.id.pay_method_list))

    @Test
    fun payAnOrderFromHome() {
        // Invoices the server creates are sent to this test's payment provider.
        app.server.invoiceHook = ChicPayInvoiceHook(provider.baseUrl)
        app.orderFromHome(R.id.pay_btn)
        app.waitFor { (app.screen as? PayFragment)?.view != null && app.text(R.id.total_price).isNotBlank() }
        // The pay screen receives the order id as an argument.
        val orderId = app.screen.requireArguments().getSerializable("orderId") as UUID
        // 35,000 + 9% service (3,150) = 38,150.
        assertEquals("جمع کل: ۳۸٬۱۵۰ تومان", app.text(R.id.total_price))
        fun paylogs() = app.server.paylogs(orderId)
        // Waits for the log count and for the loading view to go, so the next step sees a settled
        // form.
        fun waitForPaylogs(count: Int) = app.waitFor { paylogs().size == count && !shown(R.id.loading_holder) }

        // Cash below the amount is refused with its message.
        pay(20000, cash = 10000)
        assertEquals("مبلغ دریافتی کمتر از مبلغ پرداخت است", app.toast())
        assertTrue(shown(R.id.cash_not_enough_message))
        // The refused payment creates no pay log.
        assertTrue(paylogs().isEmpty())

        // Cash with change.
        form<PriceEditText>(R.id.cash_amount).setText("50000")
        // Change for 50,000 given against 20,000 is 30,000, updated as the cash is typed.
        assertEquals("۳۰٬۰۰۰", app.text(R.id.change))
        app.tap(R.id.save_btn)
        waitForPaylogs(1)
        assertEquals("پرداخت شده: ۲۰٬۰۰۰ تومان", app.text(R.id.paid_price))
        // 38,150 − 20,000 = 18,150 left to pay.
        assertEquals("مانده: ۱۸٬۱۵۰ تومان", app.text(R.id.balance_price))

        // An invoice sent to a phone stays pending; the form asks for the rest.
        pay(10000, phone = "09121234567")
        waitForPaylogs(2)
        val invoice = paylogs().single { it.pay_method.type == PayMethodType.ChicPay }
        assertEquals(PayLogInvoiceStatus.PENDING, invoice.invoice_status)
        // The phone number is stored in international form.
        assertEquals("+989121234567", invoice.phone_number)
        assertEquals("در انتظار پرداخت: ۱۰٬۰۰۰ تومان", app.text(R.id.pending_price))
        // The form proposes what is left once the pending invoice is counted: 18,150 − 10,000 =
        // 8,150.
        assertEquals("۸٬۱۵۰", form<PriceEditText>(R.id.amount).text.toString())
        select("پرداخت ۲")
        assertEquals("در انتظار پرداخت", app.text(R.id.invoice_status))
        // Selecting the invoice shows its status and a QR image.
        assertNotNull(app.view<ImageView>(R.id.qr_image).drawable)

        // Card: one payment added and deleted, one added and edited.
        app.tap(R.id.payment_add_holder)
        card()
        // The cash fields are hidden for card payments.
        assertFalse(shown(R.id.cash_group))
        pay(1000)
        waitForPaylogs(3)
        select("پرداخت ۳")
        app.tap(R.id.delete_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForPaylogs(2)
        card()
        pay(5000)
        waitForPaylogs(3)
        select("پرداخت ۳")
        // Editing the selected card payment replaces 5,000 with 8,150 rather than adding a fourth
        // log.
        pay(8150)
        app.waitFor { paylogs().any { it.amount == 8150.0 } && !shown(R.id.loading_holder) }
        assertEquals(listOf(20000.0, 10000.0, 8150.0), paylogs().map { it.amount })

        // All paid but the invoice: the unpaid view until the test's own call pays it; a poll finds it paid.
        app.tap(R.id.payment_add_holder)
        assertTrue(shown(R.id.payment_unpaid_holder))
        // With only the invoice unpaid, the add area lists it as still pending.
        assertEquals("در انتظار: پرداخت ۲", app.text(R.id.payment_unpaid_positions))
        provider.complete(provider.invoices().single().id)
        // Moves the clock on by one poll period so the screen asks for the invoice status again.
        app.idleFor(PayViewModel.POLL_MS)
        app.waitFor { shown(R.id.payment_done_holder) }
        // The completed invoice now counts: 20,000 + 10,000 + 8,150 = 38,150.
        assertEquals("پرداخت شده: ۳۸٬۱۵۰ تومان", app.text(R.id.paid_price))

        // Done moves the order to history.
        app.view<View>(R.id.move_to_history).performClick()
        app.tap(R.id.done_btn)
        app.waitFor { app.screen is HomeFragment }
        val order = app.server.order(orderId)!!
        assertEquals(OrderStatus.paid, order.status)
        assertFalse(order.is_order_active)
    }
}
