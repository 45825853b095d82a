package com.dradalix.android.bus

import com.dradalix.android.model.result.Order

/**
 * Asks home to open this order in its cart.
 */
class EditOrderEvent(val order: Order)
