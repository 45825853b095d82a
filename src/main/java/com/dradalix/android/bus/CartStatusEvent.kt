package com.dradalix.android.bus

/**
 * Which of the three carts home has started, posted sticky when home pauses.
 */
class CartStatusEvent(
    val isEatinCartStarted: Boolean,
    val isTakeoutCartStarted: Boolean,
    val isDeliveryCartStarted: Boolean,
)
