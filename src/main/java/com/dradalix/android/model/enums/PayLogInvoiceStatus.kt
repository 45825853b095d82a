/*
 * States an invoice payment can be in, each with a display string; a PayLog built without a status
 * defaults to COMPLETED and so counts as paid.
 */
package com.dradalix.android.model.enums

import androidx.annotation.StringRes
import com.dradalix.android.R

enum class PayLogInvoiceStatus(@StringRes val nameId: Int) {
    PENDING(R.string.invoice_status_pending),
    COMPLETED(R.string.invoice_status_completed),
    EXPIRED(R.string.invoice_status_expired),
    REFUND(R.string.invoice_status_refund),
    CANCEL_BY_MERCHANT(R.string.invoice_status_cancel_by_merchant),
    CANCEL_BY_USER(R.string.invoice_status_cancel_by_user),
    DELETED(R.string.invoice_status_deleted),
}
