package com.dradalix.android.bus

import com.dradalix.android.model.result.Order

/**
 * The cart for the customer display; null shows nothing.
 */
class DisplayCartEvent(val order: Order? = null)
