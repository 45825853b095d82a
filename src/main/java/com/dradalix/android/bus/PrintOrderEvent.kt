package com.dradalix.android.bus

import com.dradalix.android.model.result.Order

/**
 * Asks home to open the print dialog for this order.
 */
class PrintOrderEvent(val order: Order)
