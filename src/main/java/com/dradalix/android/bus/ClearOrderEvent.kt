package com.dradalix.android.bus

import java.util.UUID

/**
 * Asks home to clear its cart if the cart holds this order.
 */
class ClearOrderEvent(val orderId: UUID)
