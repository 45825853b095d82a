package com.dradalix.android.model.result

import com.dradalix.android.model.enums.PayLogInvoiceStatus
import java.util.UUID

/**
 * A payment towards an order. Invoices (ChicPay) count as paid only once COMPLETED.
 */
data class PayLog(
    val id: UUID = UUID.randomUUID(),
    val order_id: UUID? = null,
    val pay_method: PayMethod = PayMethod(),
    val amount: Double = 0.0,
    val invoice_status: PayLogInvoiceStatus = PayLogInvoiceStatus.COMPLETED,
    val phone_number: String? = null,
    val invoice_url: String? = null,
    val created_at: String = "",
)
