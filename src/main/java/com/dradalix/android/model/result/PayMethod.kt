/*
 * A payment method as the server sends it, with a name for display.
 */
package com.dradalix.android.model.result

import android.content.Context
import com.dradalix.android.R
import com.dradalix.android.model.enums.PayMethodType
import java.util.UUID

data class PayMethod(
    val id: UUID = UUID(0L, 0L),
    val name: String = "",
    val type: PayMethodType = PayMethodType.Cash,
) {
    /**
     * A blank name falls back to the localized name of its type, so a Card method with an empty
     * name shows the card string.
     */
    fun toDisplayName(context: Context): String = name.ifBlank {
        context.getString(
            when (type) {
                PayMethodType.Cash -> R.string.pay_method_cash
                PayMethodType.Card -> R.string.pay_method_card
                PayMethodType.ChicPay -> R.string.pay_method_chicpay
            },
        )
    }
}
