package com.dradalix.android.pay

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.dradalix.android.AppRule
import com.dradalix.android.R
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.PayLogInvoiceStatus
import com.dradalix.android.model.enums.PayMethodType
import com.dradalix.android.stubs.payment.PaymentProviderStandIn
import com.dradalix.android.stubs.server.ChicPayInvoiceHook
import com.dradalix.android.ui.component.PriceEditText
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.ui.fragment.PayFragment
import com.dradalix.android.ui.viewmodel.PayViewModel
import com.dradalix.android.utility.PriceHelper
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * J11: paying an order from home against the shop-server and payment-provider stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class PayScreenTest {
    @get:Rule val app = AppRule()
    private val screen = Screen(app)
    private val provider = PaymentProviderStandIn()

    @Before
    fun startProvider() {
        provider.start()
        app.server.invoiceHook = ChicPayInvoiceHook(provider.baseUrl)
    }

    @After
    fun stopProvider() = provider.stop()

    private fun price(value: Double) = PriceHelper.formatPrice(value, true)

    private fun shown(id: Int) = screen.view<View>(id).visibility == View.VISIBLE

    /** The form's views (payment rows have ids of their own, such as amount). */
    private fun <T : View> form(id: Int): T = screen.view<View>(R.id.payment_holder).findViewById(id)

    private fun pay(amount: Int, cash: Int? = null, phone: String? = null) {
        form<PriceEditText>(R.id.amount).setText(amount.toString())
        cash?.let { form<PriceEditText>(R.id.cash_amount).setText(it.toString()) }
        phone?.let { screen.view<EditText>(R.id.phone_number).setText(it) }
        screen.tap(R.id.save_btn)
    }

    @Test
    fun payAnOrderFromHome() {
        screen.orderFromHome(R.id.pay_btn)
        app.waitFor { (screen.fragment as? PayFragment)?.view != null && screen.text(R.id.total_price).isNotBlank() }
        val orderId = screen.fragment.requireArguments().getSerializable("orderId") as UUID
        val total = app.server.order(orderId)!!.totalPrice
        assertEquals(38150.0, total, 0.0)
        assertEquals("جمع کل: ۳۸٬۱۵۰ تومان", screen.text(R.id.total_price))
        fun paylogs() = app.server.paylogs(orderId)
        fun waitForPaylogs(count: Int) = app.waitFor { paylogs().size == count && !shown(R.id.loading_holder) }

        // Cash below the amount is refused with its message.
        pay(20000, cash = 10000)
        assertEquals("مبلغ دریافتی کمتر از مبلغ پرداخت است", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(R.id.cash_not_enough_message))
        assertTrue(paylogs().isEmpty())

        // Cash with change.
        form<PriceEditText>(R.id.cash_amount).setText("50000")
        assertEquals("۳۰٬۰۰۰", screen.text(R.id.change))
        assertFalse(shown(R.id.cash_not_enough_message))
        screen.tap(R.id.save_btn)
        waitForPaylogs(1)
        assertEquals("پرداخت شده: ۲۰٬۰۰۰ تومان", screen.text(R.id.paid_price))
        assertEquals("مانده: ۱۸٬۱۵۰ تومان", screen.text(R.id.balance_price))

        // An invoice sent to a phone stays pending; the form asks for the rest.
        pay(10000, phone = "09121234567")
        waitForPaylogs(2)
        val invoice = paylogs().single { it.pay_method.type == PayMethodType.ChicPay }
        assertEquals(PayLogInvoiceStatus.PENDING, invoice.invoice_status)
        assertEquals("+989121234567", invoice.phone_number)
        assertEquals("در انتظار پرداخت: ۱۰٬۰۰۰ تومان", screen.text(R.id.pending_price))
        assertEquals("۸٬۱۵۰", form<PriceEditText>(R.id.amount).text.toString())
        screen.tap("پرداخت ۲", screen.view(R.id.payment_list))
        assertEquals("در انتظار پرداخت", screen.text(R.id.invoice_status))
        assertNotNull(screen.view<ImageView>(R.id.qr_image).drawable)
        // A poll asks the provider again: still pending, and the invoice stays selected.
        val asked = app.server.requests().count { it == "GET orders/{id}/paylogs" }
        app.idleFor(PayViewModel.POLL_MS)
        app.waitFor { app.server.requests().count { it == "GET orders/{id}/paylogs" } > asked }
        app.idle()
        assertEquals("پرداخت ۲", screen.text(R.id.payment_name))
        assertEquals("در انتظار پرداخت", screen.text(R.id.invoice_status))

        // Card: one payment added and deleted, one added and edited.
        screen.tap(R.id.payment_add_holder)
        screen.tap("کارت", screen.view(R.id.pay_method_list))
        assertFalse(shown(R.id.cash_group))
        pay(1000)
        waitForPaylogs(3)
        screen.tap("پرداخت ۳", screen.view(R.id.payment_list))
        screen.tap(R.id.delete_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForPaylogs(2)
        screen.tap("کارت", screen.view(R.id.pay_method_list))
        pay(5000)
        waitForPaylogs(3)
        screen.tap("پرداخت ۳", screen.view(R.id.payment_list))
        pay(8150)
        app.waitFor { paylogs().any { it.amount == 8150.0 } && !shown(R.id.loading_holder) }
        assertEquals(listOf(20000.0, 10000.0, 8150.0), paylogs().map { it.amount })

        // All paid but the invoice: the unpaid view until the test's own call pays it.
        screen.tap(R.id.payment_add_holder)
        assertTrue(shown(R.id.payment_unpaid_holder))
        assertEquals("در انتظار: پرداخت ۲", screen.text(R.id.payment_unpaid_positions))
        provider.complete(provider.invoices().single().id)
        app.idleFor(PayViewModel.POLL_MS)
        app.waitFor { shown(R.id.payment_done_holder) }
        assertEquals("پرداخت شده: ${price(total)}", screen.text(R.id.paid_price))

        // Done moves the order to history.
        screen.view<View>(R.id.move_to_history).performClick()
        screen.tap(R.id.done_btn)
        app.waitFor { screen.fragment is HomeFragment }
        val order = app.server.order(orderId)!!
        assertEquals(OrderStatus.paid, order.status)
        assertFalse(order.is_order_active)
    }
}
