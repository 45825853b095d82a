/*
 * Lists payment log entries as numbered transaction rows showing the method, the formatted amount
 * and a status. The status text, text colour and border colour depend on the method and the
 * invoice state. One selected entry is tracked by id in selectedPayLogId. It is set by addPayLogs,
 * setSelectedPayLog or a row tap, highlights the matching row, and is read back by
 * getSelectedPayLog and getSelectedPosition. getPaidPrice totals amounts from the same list,
 * optionally leaving out one entry by id and always leaving out ChicPay entries whose invoice is
 * not completed.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowPaymentBinding
import com.dradalix.android.model.enums.PayLogInvoiceStatus
import com.dradalix.android.model.enums.PayMethodType
import com.dradalix.android.model.result.PayLog
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

abstract class PayLogAdapter(context: Context): BaseAdapter(context) {

    private val paylogs: MutableList<PayLog> = arrayListOf()
    /**
     * Selection is held by id rather than position, so it still applies after the list is
     * replaced, as long as an entry with that id is present. Each row compares it with its entry's
     * id when it is bound.
     */
    private var selectedPayLogId: UUID? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowPaymentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PaymentViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PaymentViewHolder) {
            val paylog = paylogs[position]

            // The number comes from the position, not from the entry, so rows are labelled in list
            // order; position 0 shows the formatted number 1.
            holder.binding.name.text = context.getString(R.string.transaction_number, NumberHelper.formatPersianNumber(position + 1))
            holder.binding.type.text = paylog.pay_method.toDisplayName(context)
            holder.binding.amount.text = PriceHelper.formatPrice(paylog.amount, true)

            // Only ChicPay entries use invoice_status here. Every other method shows as complete
            // with the success border, whatever its invoice_status holds.
            if (paylog.pay_method.type == PayMethodType.ChicPay) {
                when(paylog.invoice_status) {
                    PayLogInvoiceStatus.PENDING -> {
                        holder.binding.status.text = context.getString(R.string.pending)
                        holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.warning))
                        holder.binding.root.strokeColor = ContextCompat.getColor(context, R.color.pending_border)
                    }
                    PayLogInvoiceStatus.COMPLETED -> {
                        holder.binding.status.text = context.getString(R.string.complete)
                        holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.black))
                        holder.binding.root.strokeColor = ContextCompat.getColor(context, R.color.success)
                    }
                    PayLogInvoiceStatus.EXPIRED,
                    PayLogInvoiceStatus.REFUND,
                    PayLogInvoiceStatus.CANCEL_BY_MERCHANT,
                    PayLogInvoiceStatus.CANCEL_BY_USER,
                    PayLogInvoiceStatus.DELETED -> {
                        // These closed states share the gray style, but each shows its own label
                        // from the enum's nameId string resource.
                        holder.binding.status.text = context.getString(paylog.invoice_status.nameId)
                        holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.gray))
                        holder.binding.root.strokeColor = ContextCompat.getColor(context, R.color.gray)
                    } else -> {
                        // Any status not listed above falls back to the unknown label in gray.
                        holder.binding.status.text = context.getString(R.string.unknown)
                        holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.gray))
                        holder.binding.root.strokeColor = ContextCompat.getColor(context, R.color.gray)
                    }
                }
            }
            else {
                holder.binding.status.text = context.getString(R.string.complete)
                holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.binding.root.strokeColor = ContextCompat.getColor(context, R.color.success)
            }

            // Both branches set a background so a recycled holder never keeps the highlight from
            // an earlier selected row.
            if (selectedPayLogId == paylog.id) {
                holder.binding.root.setBackgroundResource(R.color.selected)
            }
            else {
                holder.binding.root.setBackgroundResource(R.color.white)
            }
        }
    }

    override fun getCount(): Int {
        return paylogs.size
    }

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_transactions)
    }

    abstract fun onSelect(paylog: PayLog)

    inner class PaymentViewHolder(internal val binding: RowPaymentBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnSingleClickListener {
                // bindingAdapterPosition is NO_POSITION (-1) when the row is not currently bound
                // to a position. getOrNull turns that into null, and the tap is then ignored.
                val item = paylogs.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
                // The id is stored and the rows are redrawn before onSelect runs, so
                // getSelectedPayLog called inside onSelect already returns this item.
                selectedPayLogId = item.id
                notifyDataSetChanged()
                onSelect(item)
            }
        }
    }

    /*
    Utility
    */

    fun getPaidPrice(filterPayLogId: UUID? = null): Double {
        // Example: A is 100 by cash, B is 50 by ChicPay and pending, C is 30 by ChicPay and
        // completed. getPaidPrice() gives 130, and getPaidPrice(A.id) gives 30. Any exception
        // thrown while filtering or summing returns 0.0 instead of a partial total.
        return try {
            paylogs
                .filter { paylog ->
                    paylog.id != filterPayLogId
                }
                .filter { paylog ->
                    // ChicPay invoices only count once they are completed
                    !(paylog.pay_method.type == PayMethodType.ChicPay && paylog.invoice_status != PayLogInvoiceStatus.COMPLETED)
                }
                .sumOf { it.amount }
        }
        catch (e: Exception) {
            0.0
        }
    }

    fun addPayLogs(paylogs: List<PayLog>, selectedPayLogId: UUID?) {
        this.paylogs.clear()
        this.paylogs.addAll(paylogs)
        // The selection is replaced together with the list. An id absent from the new list
        // highlights no row and makes getSelectedPayLog return null.
        this.selectedPayLogId = selectedPayLogId
        notifyDataSetChanged()
    }

    fun setSelectedPayLog(selectedPayLogId: UUID?) {
        this.selectedPayLogId = selectedPayLogId
        notifyDataSetChanged()
    }

    fun getSelectedPayLog(): PayLog? {
        return paylogs.firstOrNull { it.id == selectedPayLogId }
    }

    fun getSelectedPosition(): String {
        val index = paylogs.indexOfFirst { it.id == selectedPayLogId }

        // When no entry has the selected id, a new-item label is shown instead of a number.
        // Otherwise the result uses the same 1-based numbering as the row titles: index 2 gives
        // the formatted 3.
        if (index == -1) {
            return context.getString(R.string.new_label)
        }

        return NumberHelper.formatPersianNumber(index+1)
    }
}
