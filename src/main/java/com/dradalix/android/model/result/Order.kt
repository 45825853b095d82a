/*
 * The order model shared by the server API, the cart and parcels. The price getters are worked out
 * from the rows on every read and are never stored. setData overwrites this instance in place from
 * a JSON copy, and a parcel carries the order as one JSON string. Every non-static field,
 * isStarted included, therefore survives both.
 */
package com.dradalix.android.model.result

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dradalix.android.R
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.utility.DatetimeHelper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import java.util.UUID
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * An order, as the server stores it and as the cart holds it. The prices are computed from the
 * rows: subtotal, less the discount, plus the service charge (a percentage of what is left) and
 * the delivery charge of delivery orders.
 */
class Order(var order_type: OrderType = OrderType.EatIn) : Parcelable {
    /**
     * A new order gets a random id on the device; Gson replaces it with the id from the JSON when
     * there is one.
     */
    var id: UUID = UUID.randomUUID()
    var daily_count: Int = 0
    var status: OrderStatus = OrderStatus.open
    var source: String? = null
    var created_at: String = ""
    var delivery_date: String = ""
    var delivery_postal_code: String? = null
    var delivery_charge: Double = 0.0
    var description: String? = null
    var discount: Double = 0.0
    var service_charge_percent: Double = 0.0
    var refund_price: Double = 0.0
    var table_id: UUID? = null
    var table_number: Int? = null
    @SerializedName("table_name")
    var tableName: String? = null
    var is_seen: Boolean = true
    var is_order_active: Boolean = true
    @SerializedName("order_rows")
    var orderRows: MutableList<OrderRow> = mutableListOf()

    /** Set on the device when the cart is opened for this order; the server ignores it. */
    var isStarted: Boolean = false

    /**
     * Deal rows add only the first row's price because the rest carry 0; for example, 2 × 12000
     * plus 1 × 5000 gives 29000.
     */
    val subtotalPrice: Double get() = orderRows.sumOf { it.unitPrice * it.count }
    /**
     * The discount is capped at the subtotal: a 40000 discount on a 29000 subtotal gives 29000,
     * leaving 0 for the service charge.
     */
    val discountPrice: Double get() = min(discount, subtotalPrice)
    /**
     * Rounded to a whole unit with roundToLong, halves going up: 25000 at 10% gives 2500, and 150
     * at 5% gives 7.5, which becomes 8.
     */
    val servicePrice: Double
        get() = ((subtotalPrice - discountPrice) * service_charge_percent / 100).roundToLong().toDouble()
    val deliveryPrice: Double get() = if (order_type == OrderType.Delivery) delivery_charge else 0.0
    /**
     * For example, a delivery order with subtotal 29000, discount 4000, 10% service (2500) and
     * charge 3000 totals 29000 - 4000 + 2500 + 3000 = 30500.
     */
    val totalPrice: Double get() = subtotalPrice - discountPrice + servicePrice + deliveryPrice
    val refundPrice: Double get() = refund_price

    val isEditable: Boolean get() = status == OrderStatus.open
    /**
     * Being payable also needs isStarted, so an open order fresh from the server cannot be paid
     * until the cart opens it.
     */
    val isPayable: Boolean get() = isStarted && status == OrderStatus.open
    val isSaveable: Boolean get() = isEditable && orderRows.isNotEmpty()
    val isNew: Boolean get() = !is_seen

    fun hasDiscount() = discountPrice > 0

    fun hasServiceCharge() = servicePrice > 0

    fun hasDeliveryCharge() = deliveryPrice > 0

    /**
     * The delivery date as "weekday date time", or "now" for an order without one.
     */
    fun getPrintableDeliveryDate(context: Context): String =
        if (delivery_date.isBlank()) {
            context.getString(R.string.delivery_date_now)
        } else {
            DatetimeHelper.formatFull(delivery_date)
        }

    /**
     * Makes this order a deep copy of the given one.
     */
    fun setData(order: Order) {
        // Going through JSON makes a deep copy, so later changes to the given order's rows do not
        // reach this one.
        val copy = gson.fromJson(gson.toJson(order), Order::class.java)
        // Static fields, such as the companion's Gson, are skipped; every instance field is
        // overwritten.
        Order::class.java.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }.forEach {
            it.isAccessible = true
            it.set(this, it.get(copy))
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(gson.toJson(this))

    companion object CREATOR : Parcelable.Creator<Order> {
        private val gson = Gson()

        override fun createFromParcel(source: Parcel): Order = gson.fromJson(source.readString(), Order::class.java)

        override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
    }
}
