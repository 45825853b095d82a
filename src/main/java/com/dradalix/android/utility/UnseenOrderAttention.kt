/*
 * An order pulses only when all of these hold: this is the counter app, the order is unseen and
 * active, and its status is neither canceled nor refund. For example, an unseen active order never
 * pulses on another app type.
 */
package com.dradalix.android.utility

import com.dradalix.android.model.enums.OrderStatus

object UnseenOrderAttention {
    /**
     * An order pulses on the counter while nobody has seen it and it still asks for work: it is
     * active and neither canceled nor refunded.
     */
    fun shouldPulse(isCounter: Boolean, isNew: Boolean, status: OrderStatus, isOrderActive: Boolean): Boolean =
        isCounter && isNew && isOrderActive && status != OrderStatus.canceled && status != OrderStatus.refund
}
