/*
 * Takes one order through payment using PayViewModel, whose order, pay methods, pay logs and
 * selection arrive as LiveData. The selected pay log, or none for a new payment, drives the form.
 * showPayment fills the form from the selection, and updateForm adjusts the cash fields and the
 * save button as the user types. updateTotals recomputes the paid, balance and pending amounts and
 * chooses which holder to show. save checks the amount against the balance, then adds or updates a
 * payment or sends an invoice; done posts a sticky ClearOrderEvent, can open PrintDialog, and
 * leaves.
 */
package com.dradalix.android.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dradalix.android.R
import com.dradalix.android.bus.ClearOrderEvent
import com.dradalix.android.databinding.FragmentPayBinding
import com.dradalix.android.model.UIState
import com.dradalix.android.model.enums.PayLogInvoiceStatus
import com.dradalix.android.model.enums.PayMethodType
import com.dradalix.android.model.result.PayLog
import com.dradalix.android.model.result.PayMethod
import com.dradalix.android.ui.adapter.PayLogAdapter
import com.dradalix.android.ui.adapter.PayMethodAdapter
import com.dradalix.android.ui.base.BindingFragment
import com.dradalix.android.ui.dialog.PrintDialog
import com.dradalix.android.ui.viewmodel.PayViewModel
import com.dradalix.android.utility.LiveDataHelper
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.max
import org.greenrobot.eventbus.EventBus

/**
 * Pays the order given by the orderId argument: payments in cash or by card, or an invoice sent to
 * the customer's phone; done (and print) once the order is paid.
 */
@AndroidEntryPoint(BindingFragment::class)
class PayFragment : Hilt_PayFragment<FragmentPayBinding>(FragmentPayBinding::inflate) {

    private val viewModel: PayViewModel by viewModels()

    private lateinit var payMethodAdapter: PayMethodAdapter
    private lateinit var payLogAdapter: PayLogAdapter

    /** The cash or card method of the payment in the form; null for an invoice. */
    private var payMethod: PayMethod? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Choosing a method only changes payMethod; updateForm then shows the cash fields when it
        // is cash.
        payMethodAdapter = object : PayMethodAdapter(requireContext()) {
            override fun onPayMethodClicked(payMethod: PayMethod) {
                this@PayFragment.payMethod = payMethod
                updateForm()
            }
        }
        binding.payMethodList.adapter = payMethodAdapter
        payLogAdapter = object : PayLogAdapter(requireContext()) {
            override fun onSelect(paylog: PayLog) {
                // Selection goes through the view model; its selected observer then updates the
                // adapter, the form and the totals.
                viewModel.select(paylog.id)
            }
        }
        binding.paymentList.adapter = payLogAdapter

        // A null selection means a form for a new payment.
        binding.paymentAddHolder.setOnSingleClickListener { viewModel.select(null) }
        // Edits to these fields recompute only the form, not the totals.
        binding.cashAmount.doAfterTextChanged { updateForm() }
        binding.amount.doAfterTextChanged { updateForm() }
        binding.phoneNumber.doAfterTextChanged { updateForm() }
        binding.saveBtn.setOnSingleClickListener { save() }
        binding.deleteBtn.setOnSingleClickListener {
            val payLog = payLogAdapter.getSelectedPayLog() ?: return@setOnSingleClickListener
            showConfirmation(getString(R.string.confirm_delete_payment_title), getString(R.string.confirm_delete_payment_message)) {
                viewModel.deletePayLog(payLog)
            }
        }
        // done takes the move-to-history choice first and whether to print second.
        binding.doneBtn.setOnSingleClickListener { viewModel.done(binding.moveToHistory.isChecked, false) }
        binding.donePrintBtn.setOnSingleClickListener { viewModel.done(binding.moveToHistory.isChecked, true) }
        binding.closeBtn.setOnSingleClickListener { findNavController().popBackStack() }

        // The place shown is the table label when the order has a table, otherwise the title of
        // the order type.
        viewModel.order.observe(viewLifecycleOwner) { order ->
            val place = order.table_number?.let { OrderContextLabel.table(it, order.tableName) } ?: getString(order.order_type.toTitleId())
            binding.paymentContext.orderContext.text = OrderContextLabel.order(order.daily_count, order.id.toString(), place)
            updateTotals()
        }
        viewModel.payMethods.observe(viewLifecycleOwner) {
            // The form is refilled once methods arrive, so a default cash or card method can be
            // chosen.
            payMethodAdapter.addPayMethods(it)
            showPayment()
        }
        viewModel.payLogs.observe(viewLifecycleOwner) {
            // The current selection is passed along, so the adapter keeps it in the refreshed
            // list.
            payLogAdapter.addPayLogs(it, viewModel.selected.value)
            updateTotals()
            // A poll may have changed the status of the invoice shown
            payLogAdapter.getSelectedPayLog()?.let { payLog -> showInvoice(payLog) }
        }
        viewModel.selected.observe(viewLifecycleOwner) {
            payLogAdapter.setSelectedPayLog(it)
            showPayment()
            updateTotals()
        }
        viewModel.state.observe(viewLifecycleOwner) {
            binding.loadingHolder.isVisible = it is UIState.Loading
            if (it is UIState.Error) showMessage(it.message)
        }
        // The event carries the paid order and the print choice.
        viewModel.done.observe(viewLifecycleOwner, LiveDataHelper.EventObserver { (order, print) ->
            // Home empties its cart if it holds this order
            EventBus.getDefault().postSticky(ClearOrderEvent(order.id))
            if (print) {
                // PrintDialog is shown on the activity's manager, since this fragment pops right
                // after and a child dialog would go with it.
                PrintDialog.newInstance().apply { setData(order) }.show(requireActivity().supportFragmentManager, "PrintDialog")
            }
            findNavController().popBackStack()
        })
    }

    /** Totals, and the form while a payment is selected or a balance is left, done once paid, else unpaid. */
    private fun updateTotals() {
        // Nothing is computed until both the order and the pay logs have arrived; each of their
        // observers calls this again.
        val order = viewModel.order.value ?: return
        val payLogs = viewModel.payLogs.value ?: return
        val paid = payLogAdapter.getPaidPrice()
        val pending = PayViewModel.pendingPrice(payLogs)
        binding.totalPrice.text = price(R.string.total_price, order.totalPrice)
        binding.paidPrice.text = price(R.string.paid_price, paid)
        // Balance does not go below zero, e.g. a total of 100 with 120 paid gives 0.
        binding.balancePrice.text = price(R.string.balance_price, max(order.totalPrice - paid, 0.0))
        binding.pendingPrice.text = price(R.string.pending_price, pending)

        // isNew: no pay log is selected, so the form is for a new payment.
        val isNew = payLogAdapter.getSelectedPayLog() == null
        val isPaid = paid >= order.totalPrice
        // Waiting means the paid amount falls short but pending invoices would cover it, e.g.
        // total 100, paid 60 and pending 40.
        val isWaiting = !isPaid && paid + pending >= order.totalPrice
        // The form shows while a selected payment is being edited, or for a new payment while
        // money is still missing.
        binding.paymentHolder.isVisible = !isNew || !(isPaid || isWaiting)
        binding.paymentDoneHolder.isVisible = isNew && isPaid
        binding.paymentUnpaidHolder.isVisible = isNew && isWaiting
        binding.paymentDoneDescription.text = getString(R.string.payment_done_description, PriceHelper.formatPrice(paid, true), NumberHelper.formatPersianNumber(payLogs.size))
        // Positions are 1-based places in the list of pending invoices, e.g. pending logs at 2 and
        // 4 give those two numbers in Persian digits.
        binding.paymentUnpaidPositions.text = getString(
            R.string.payment_unpaid_positions,
            payLogs.withIndex().filter { it.value.invoice_status == PayLogInvoiceStatus.PENDING }.joinToString("، ") { NumberHelper.formatPersianNumber(it.index + 1) },
        )
    }

    private fun price(textId: Int, value: Double) = getString(textId, PriceHelper.formatPrice(value, true))

    /**
     * Only ChicPay payments count as invoices; a null pay log does not.
     */
    private val PayLog?.isInvoice get() = this?.pay_method?.type == PayMethodType.ChicPay

    /** What is left to pay beside the payment given. */
    private fun balance(payLog: PayLog?): Double {
        val order = viewModel.order.value ?: return 0.0
        // The given payment's own pending amount is left out, so that payment can be edited up to
        // what remains.
        val pending = PayViewModel.pendingPrice(viewModel.payLogs.value.orEmpty().filter { it.id != payLog?.id })
        // Total minus getPaidPrice for this id minus the others' pending, floored at zero, e.g.
        // 100 − 30 − 20 gives 50.
        return max(order.totalPrice - payLogAdapter.getPaidPrice(payLog?.id) - pending, 0.0)
    }

    /** Fills the form with the selected payment, or for a new one with the balance. */
    private fun showPayment() {
        val payLog = payLogAdapter.getSelectedPayLog()
        val isInvoice = payLog.isInvoice
        val methods = viewModel.payMethods.value.orEmpty().filter { it.type == PayMethodType.Cash || it.type == PayMethodType.Card }
        // An invoice has no cash or card method; otherwise the payment's own method is kept if it
        // is cash or card, else the first such method. The adapter then marks the payment's own
        // method, even one that is not cash or card.
        payMethod = if (isInvoice) null else methods.firstOrNull { it.id == payLog?.pay_method?.id } ?: methods.firstOrNull()
        (payLog?.pay_method ?: payMethod)?.let { payMethodAdapter.setSelectedPayMethodId(it.id) }
        payMethodAdapter.setEnable(!isInvoice)
        binding.paymentName.text = getString(R.string.transaction_number, payLogAdapter.getSelectedPosition())
        // A new payment starts at balance(null), e.g. with 50 of 100 left the amount is prefilled
        // with 50.
        binding.amount.setPrice(payLog?.amount ?: balance(null))
        binding.amount.isEnabled = !isInvoice
        // The cash given and the phone are reset on every selection, so nothing carries over
        // between payments.
        binding.cashAmount.setPrice(0.0)
        binding.phoneNumber.setText("")
        binding.deleteBtn.isVisible = payLog != null
        // The phone is asked for a new payment only; a sent invoice shows its phone, status and QR code
        binding.chicpayGroup.isVisible = payLog == null
        showInvoice(payLog)
        updateForm()
    }

    private fun showInvoice(payLog: PayLog?) {
        listOf(binding.invoicePhoneNumber, binding.invoiceStatus, binding.qrImage).forEach { it.isVisible = payLog.isInvoice }
        if (payLog == null || !payLog.isInvoice) return
        binding.invoicePhoneNumber.text = getString(R.string.invoice_sent_to, payLog.phone_number.orEmpty())
        binding.invoiceStatus.text = getString(payLog.invoice_status.nameId)
        // A missing invoice URL shows no QR image.
        binding.qrImage.setImageBitmap(payLog.invoice_url?.let { qrCode(it) })
    }

    /** Cash fields for cash, the change or the not-enough message, and what save does. */
    private fun updateForm() {
        val payLog = payLogAdapter.getSelectedPayLog()
        val isInvoice = payLog.isInvoice
        // A phone typed for a new payment turns save into sending an invoice.
        val sendsInvoice = payLog == null && !binding.phoneNumber.text.isNullOrBlank()
        binding.cashGroup.isVisible = !isInvoice && !sendsInvoice && payMethod?.type == PayMethodType.Cash
        // A null change is treated as cash short of the amount, and only a positive change is
        // shown.
        val change = PayViewModel.change(binding.cashAmount.getPrice(), binding.amount.getPrice())
        binding.change.setText(change?.takeIf { it > 0 }?.let { PriceHelper.formatPrice(it, false) } ?: "")
        binding.cashNotEnoughMessage.isVisible = binding.cashGroup.isVisible && change == null
        // A sent invoice cannot be saved; only its phone, status and QR code are shown.
        binding.saveBtn.isVisible = !isInvoice
        binding.saveBtn.setText(if (sendsInvoice) R.string.send_invoice else R.string.save)
    }

    private fun save() {
        val payLog = payLogAdapter.getSelectedPayLog()
        val amount = binding.amount.getPrice()
        // Only digits are kept and leading zeros dropped, e.g. "0 12-34" becomes "1234", before
        // the country code is put in front.
        val phone = binding.phoneNumber.text.toString().mapNotNull { it.digitToIntOrNull() }.joinToString("").trimStart('0')
        // The checks run in order: amount limits first, then an invoice for a new payment with a
        // phone, then whether the cash is enough, then a plain add or update. Without a chosen
        // method nothing is saved.
        when {
            amount <= 0 -> showMessage(getString(R.string.error_pay_amount))
            amount > balance(payLog) -> showMessage(getString(R.string.error_pay_amount_more_than_balance))
            // If there is no ChicPay method, nothing happens.
            payLog == null && phone.isNotEmpty() -> viewModel.payMethods.value?.firstOrNull { it.type == PayMethodType.ChicPay }?.let {
                viewModel.addPayLog(it, amount, binding.countryCode.selectedCountryCodeWithPlus + phone)
            }
            // Cash is checked only while the cash fields are shown.
            binding.cashGroup.isVisible && PayViewModel.change(binding.cashAmount.getPrice(), amount) == null ->
                showMessage(getString(R.string.cash_not_enough))
            else -> payMethod?.let { method ->
                if (payLog == null) viewModel.addPayLog(method, amount) else viewModel.updatePayLog(payLog.copy(pay_method = method, amount = amount))
            }
        }
    }

    private fun qrCode(text: String, size: Int = 256): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Pixels are row-major: index i maps to column i % size and row i / size of the matrix.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
