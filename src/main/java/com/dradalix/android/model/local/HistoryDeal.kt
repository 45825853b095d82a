/*
 * The rows of one deal shown together, list type 3.
 */
package com.dradalix.android.model.local

import com.dradalix.android.model.result.OrderRow

class HistoryDeal(val orderRows: List<OrderRow>) : ListItem(3)
