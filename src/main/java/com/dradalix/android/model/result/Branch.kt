/*
 * The branch as the server sends it. Each isXActive flag checks whether orderTypes lists that
 * type, so an empty list turns all three off. Every field has a default, so Gson keeps these
 * values for any field left out.
 */
package com.dradalix.android.model.result

import com.dradalix.android.model.enums.OrderType
import com.google.gson.annotations.SerializedName
import java.util.UUID

data class Branch(
    val id: UUID = UUID(0L, 0L),
    val full_name: String = "",
    @SerializedName("order_types") val orderTypes: List<OrderType> = emptyList(),
    val post_codes: List<PostCode> = emptyList(),
    val service_charge_percent: Double = 0.0,
) {
    val isEatInActive: Boolean get() = OrderType.EatIn in orderTypes
    val isTakeOutActive: Boolean get() = OrderType.TakeOut in orderTypes
    val isDeliveryActive: Boolean get() = OrderType.Delivery in orderTypes
}

/**
 * A delivery zone of the branch and what delivering there costs.
 */
data class PostCode(val post_code: String = "", val delivery_charge: Double = 0.0)
