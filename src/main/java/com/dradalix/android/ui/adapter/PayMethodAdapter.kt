/*
 * Presents a radio-style list restricted to cash and card payment methods. The checked row is
 * tracked by id in selectedPayMethodId, and a shared enabled flag is applied to every row.
 * addPayMethods filters the incoming list and preselects its first entry; setSelectedPayMethodId
 * and taps change the selection; setEnable switches all rows on or off. Each of these changes
 * redraws every row, and a tap also reports the chosen method through onPayMethodClicked.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowPayMethodRadioBinding
import com.dradalix.android.model.enums.PayMethodType
import com.dradalix.android.model.result.PayMethod
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

abstract class PayMethodAdapter(context: Context): BaseAdapter(context) {

    private val payMethods: MutableList<PayMethod> = arrayListOf()
    /**
     * Rows only come from addPayMethods, which assigns this whenever it keeps at least one method.
     * Binding therefore finds it set unless nothing has been loaded.
     */
    private lateinit var selectedPayMethodId: UUID
    private var isEnable: Boolean = true

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowPayMethodRadioBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PayMethodViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PayMethodViewHolder) {
            val item = payMethods[position]

            holder.binding.payMethod.text = item.toDisplayName(context)
            // Only the row whose id equals the stored id is checked. An id passed to
            // setSelectedPayMethodId that is not in the list leaves every row unchecked.
            holder.binding.payMethod.isChecked = item.id == selectedPayMethodId
            holder.binding.payMethod.isEnabled = isEnable
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        return payMethods.size
    }

    fun addPayMethods(payMethods: List<PayMethod>) {
        this.payMethods.clear()

        // Only cash and card methods are offered here
        this.payMethods.addAll(
            payMethods.filter {
                it.type == PayMethodType.Cash ||
                it.type == PayMethodType.Card
            }
        )

        // Each reload resets the choice to the first kept method. If nothing is kept, the previous
        // id stays as it was.
        if (this.payMethods.any()) {
            this.selectedPayMethodId = this.payMethods.first().id
        }

        notifyDataSetChanged()
    }

    fun setSelectedPayMethodId(payMethodId: UUID) {
        selectedPayMethodId = payMethodId
        notifyDataSetChanged()
    }

    fun setEnable(enable: Boolean) {
        isEnable = enable
        notifyDataSetChanged()
    }

    abstract fun onPayMethodClicked(payMethod: PayMethod)

    inner class PayMethodViewHolder(internal val binding: RowPayMethodRadioBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.payMethod.setOnSingleClickListener {
                // A tap with NO_POSITION is ignored. The selection is stored before
                // onPayMethodClicked runs, but the rows are redrawn only after the callback
                // returns.
                val payMethod = payMethods.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
                selectedPayMethodId = payMethod.id
                onPayMethodClicked(payMethod)
                notifyDataSetChanged()
            }
        }
    }
}
