/*
 * Order statuses with their display strings. The lowercase entry names become the spinner values
 * used as the history status filter, so renaming an entry changes the value the spinner hands
 * back.
 */
package com.dradalix.android.model.enums

import android.content.Context
import com.dradalix.android.R
import com.dradalix.android.model.local.NameValue

@Suppress("EnumEntryName")
enum class OrderStatus(private val nameId: Int) {
    `open`(R.string.order_status_open),
    paid(R.string.order_status_paid),
    refund(R.string.order_status_refund),
    canceled(R.string.order_status_canceled);

    companion object {
        /**
         * The spinner's entries: "all" (no filter, value null) first, then each status by name.
         */
        fun getStatusKeyValues(context: Context): List<NameValue> =
            listOf(NameValue(context.getString(R.string.order_status_all), null)) +
                entries.map { NameValue(context.getString(it.nameId), it.name) }
    }
}
