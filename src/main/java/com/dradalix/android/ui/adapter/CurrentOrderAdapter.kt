/*
 * Shows the current orders in a RecyclerView, using a compact row for eat-in orders and a richer
 * row for take-out and delivery orders with item tags, a status badge and a refund amount. Each
 * row holder owns an AttentionPulse that tints the card when the device is a counter and the order
 * is new, and can pulse the card once. Binding calls bindAttention, which binds the pulse and
 * starts it right away if the row is already on screen; attaching starts it, and detaching or
 * recycling stops it. The adapter-wide pulsedOrderIds set makes sure any given order id pulses at
 * most once, no matter which holder shows it. Subclasses decide what happens when a row is
 * clicked.
 */
package com.dradalix.android.ui.adapter

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowOrderBinding
import com.dradalix.android.databinding.RowOrderEatinBinding
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.AppHelper
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.LocaleHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.StringHelper
import com.dradalix.android.utility.UnseenOrderAttention
import com.dradalix.android.utility.ViewHelper
import java.util.UUID

/**
 * Abstract because the click action is left to subclasses through onClicked.
 */
abstract class CurrentOrderAdapter(context: Context) : BaseAdapter(context) {
    /**
     * Adapter positions index straight into this list, and addOrders replaces its contents as a
     * whole.
     */
    private var orders: MutableList<Order> = mutableListOf()
    // Orders that have already pulsed once, so a rebind does not pulse them again
    private val pulsedOrderIds = mutableSetOf<UUID>()

    // Highlights a row's background and pulses it once for unseen orders
    private inner class AttentionPulse(
        private val paint: (Int) -> Unit,
        private val ordinaryColor: () -> Int
    ) {
        // Used both as the peak colour of the pulse and as the resting colour of unseen rows.
        private val attentionColor = Color.parseColor("#E7FDE6")
        private var unseen = false
        private var pulseId: UUID? = null
        // Fades from white to the attention colour over 1000 ms, then, with one REVERSE repeat,
        // fades back, for about two seconds in total. The end and cancel listeners then repaint
        // the resting colour, so an unseen row settles on the highlight rather than on white.
        private val animation = ValueAnimator.ofObject(ArgbEvaluator(), Color.WHITE, attentionColor).apply {
            duration = 1_000
            repeatCount = 1
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { paint(it.animatedValue as Int) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) = paint(restingColor())
                override fun onAnimationCancel(animation: Animator) = paint(restingColor())
                override fun onAnimationRepeat(animation: Animator) = Unit
            })
        }

        // Read on every paint, so it follows the latest bind and, through ordinaryColor, the row's
        // current position.
        fun restingColor(): Int = if (unseen) {
            attentionColor
        } else {
            ordinaryColor()
        }

        // The highlight and the pulse are decided separately: unseen needs only a counter device
        // and a new order, while pulseId is set only when UnseenOrderAttention.shouldPulse agrees.
        // The stop() call cancels any pulse left over from the order this recycled holder showed
        // before and resets the background.
        fun bind(order: Order) {
            unseen = AppHelper.isCounter() && order.isNew
            pulseId = order.id.takeIf {
                UnseenOrderAttention.shouldPulse(AppHelper.isCounter(), order.isNew, order.status, order.is_order_active)
            }
            stop()
        }

        // Stopping first means every start begins from the resting colour. Without a pulseId, only
        // the resting colour is painted. When animators are turned off, the id is not recorded, so
        // the order can still pulse later. Set.add returns false for an id that is already
        // present, so an order that has pulsed once never pulses again, even in another holder.
        fun start() {
            stop()
            val id = pulseId ?: return
            if (!animatorsEnabled()) return
            if (pulsedOrderIds.add(id)) animation.start()
        }

        fun stop() {
            animation.cancel()
            paint(restingColor())
        }

        // On API 26 and later, the platform is asked directly. Older versions read the animator
        // duration scale setting, which defaults to 1 when missing; a scale of 0 means animations
        // are off.
        private fun animatorsEnabled(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ValueAnimator.areAnimatorsEnabled()
            } else {
                Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
            }
    }

    companion object {
        private const val EAT_IN_VIEW_TYPE = 1
        private const val TAKE_OUT_VIEW_TYPE = 2
        private const val DELIVERY_VIEW_TYPE = 3
    }

    override fun getCount(): Int = orders.size
    /**
     * The when covers every OrderType value, so each order maps to one of the three view types.
     */
    override fun getViewType(position: Int): Int = when (orders[position].order_type) {
        OrderType.EatIn -> EAT_IN_VIEW_TYPE
        OrderType.TakeOut -> TAKE_OUT_VIEW_TYPE
        OrderType.Delivery -> DELIVERY_VIEW_TYPE
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Take-out and delivery orders share the same layout, while eat-in orders get their own.
        return when (viewType) {
            EAT_IN_VIEW_TYPE -> {
                CurrentOrderEatInViewHolder(
                    RowOrderEatinBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
            TAKE_OUT_VIEW_TYPE, DELIVERY_VIEW_TYPE -> {
                CurrentOrderViewHolder(
                    RowOrderBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_orders)
    }

    /**
     * Passing null clears the list. notifyDataSetChanged rebinds every visible row, and each
     * rebind recomputes its attention state.
     */
    fun addOrders(orders: List<Order>?) {
        this.orders.clear()
        if (orders != null) this.orders.addAll(orders)
        notifyDataSetChanged()
    }

    /**
     * Chooses the branch by holder class, which follows from the view type chosen in getViewType.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CurrentOrderViewHolder) {
            val order = orders[position]

            // The order label gets the daily count and the order id as a string.
            holder.binding.dailyCount.text = OrderContextLabel.order(order.daily_count, order.id.toString(), null)
            holder.binding.rows.setData(order.orderRows.map { it.fullName })
            holder.binding.totalPrice.text = PriceHelper.formatPrice(order.totalPrice, true)
            // Joins the weekday and the time of delivery_date through the concat string resource.
            holder.binding.time.text = context.getString(R.string.concat, DatetimeHelper.formatWeekDay(order.delivery_date), DatetimeHelper.formatTime(order.delivery_date))

            holder.binding.source.text = StringHelper.capitalize(order.source)

            if (order.order_type == OrderType.EatIn) {
                holder.binding.tableNumber.text = order.table_number?.let { OrderContextLabel.table(it, null) }
                    ?: context.getString(R.string.table, order.tableName)
                holder.binding.tableNumber.visibility = View.VISIBLE
            } else {
                holder.binding.tableNumber.visibility = View.GONE
            }

            // Every branch sets the visibility of both the badge and the refund price, so a
            // recycled row never keeps the badge or refund line of an earlier order.
            when (order.status) {
                OrderStatus.paid -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.success))
                    holder.binding.badge.text = context.getString(R.string.order_paid)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.success))
                    holder.binding.badge.visibility = View.VISIBLE
                    holder.binding.refundPrice.visibility = View.GONE
                }
                OrderStatus.refund -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.warning))
                    holder.binding.badge.text = context.getString(R.string.order_refunded)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.warning))
                    holder.binding.badge.visibility = View.VISIBLE
                    // The refund amount appears only for refunded orders.
                    holder.binding.refundPrice.text = context.getString(R.string.refund_price, PriceHelper.formatPrice(order.refundPrice, true))
                    holder.binding.refundPrice.visibility = View.VISIBLE
                }
                OrderStatus.canceled -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.danger))
                    holder.binding.badge.text = context.getString(R.string.order_canceled)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.danger))
                    holder.binding.badge.visibility = View.VISIBLE
                    holder.binding.refundPrice.visibility = View.GONE
                }
                else -> {
                    holder.binding.badge.visibility = View.GONE
                    holder.binding.refundPrice.visibility = View.GONE
                }
            }
            // Runs after the content is bound, so the first paint of the background comes from
            // this order's state.
            holder.bindAttention(order)
        } else if (holder is CurrentOrderEatInViewHolder) {
            val order = orders[position]

            // Uses the table_number label when it is present and falls back to the table string
            // with tableName when it is null.
            holder.binding.tableNumber.text = order.table_number?.let { OrderContextLabel.table(it, null) }
                ?: context.getString(R.string.table, order.tableName)
            holder.binding.dailyCount.text = OrderContextLabel.order(order.daily_count, order.id.toString(), null)
            holder.binding.source.text = StringHelper.capitalize(order.source)
            // A blank created_at falls back to delivery_date, so the row still shows a time.
            val time = order.created_at.ifBlank { order.delivery_date }
            holder.binding.orderContext.text = context.getString(
                R.string.concat,
                DatetimeHelper.formatTime(time),
                PriceHelper.formatPrice(order.totalPrice, true)
            )

            // Paid, refunded and canceled orders show a coloured status text. Any other status
            // clears the text.
            when (order.status) {
                OrderStatus.paid -> {
                    holder.binding.status.text = context.getString(R.string.order_paid)
                    holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.success))
                }
                OrderStatus.refund -> {
                    holder.binding.status.text = context.getString(R.string.order_refunded)
                    holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.warning))
                }
                OrderStatus.canceled -> {
                    holder.binding.status.text = context.getString(R.string.order_canceled)
                    holder.binding.status.setTextColor(ContextCompat.getColor(context, R.color.danger))
                }
                else -> holder.binding.status.text = context.getString(R.string.empty)
            }
            holder.bindAttention(order)
        }
    }

    /**
     * Lets a row that scrolls into view start its pulse. The pulse set still stops an order that
     * has already pulsed from pulsing again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is CurrentOrderViewHolder -> holder.startAnimation()
            is CurrentOrderEatInViewHolder -> holder.startAnimation()
        }
    }

    /**
     * Cancelling here means a row that has left the screen is not left mid-pulse.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is CurrentOrderViewHolder -> holder.stopAnimation()
            is CurrentOrderEatInViewHolder -> holder.stopAnimation()
        }
    }

    /**
     * Stops the pulse before the holder goes back to the pool, so the next order bound to it
     * starts from a resting background.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is CurrentOrderViewHolder -> holder.stopAnimation()
            is CurrentOrderEatInViewHolder -> holder.stopAnimation()
        }
        super.onViewRecycled(holder)
    }

    inner class CurrentOrderViewHolder(internal val binding: RowOrderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Alternates the resting colour by position parity: position 4 gets white and position 3
         * gets alternate. While detached, bindingAdapterPosition is -1, and -1 % 2 is -1, so that
         * case also gets alternate.
         */
        private val attention = AttentionPulse(
            paint = { binding.root.setCardBackgroundColor(it) },
            ordinaryColor = {
                ContextCompat.getColor(
                    context,
                    if (bindingAdapterPosition % 2 == 0) R.color.white else R.color.alternate
                )
            }
        )

        init {
            LocaleHelper.setLocaleGravity(binding.rows)
            // Tag taps and card taps both go to onClicked. getOrNull ignores taps when the
            // position is -1 or lies past the end of the list.
            binding.rows.addOnTagClickListener {
                val order = orders.getOrNull(bindingAdapterPosition)
                if (order != null) onClicked(order)
            }
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    val order = orders.getOrNull(bindingAdapterPosition)
                    if (order != null) onClicked(order)
                }
            }
        }

        fun bindAttention(order: Order) {
            attention.bind(order)
            // A visible row that is rebound gets no new attach callback, so its pulse has to start
            // here.
            if (binding.root.isAttachedToWindow) attention.start()
        }

        fun startAnimation() {
            attention.start()
        }

        fun stopAnimation() {
            attention.stop()
        }
    }

    inner class CurrentOrderEatInViewHolder(internal val binding: RowOrderEatinBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Eat-in cards always rest on white unless they are highlighted as unseen.
         */
        private val attention = AttentionPulse(
            paint = { binding.root.setCardBackgroundColor(it) },
            ordinaryColor = { ContextCompat.getColor(context, R.color.white) }
        )

        init {
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // Same position guard as in the take-out and delivery row.
                    val order = orders.getOrNull(bindingAdapterPosition)
                    if (order != null) onClicked(order)
                }
            }
        }

        fun bindAttention(order: Order) {
            attention.bind(order)
            if (binding.root.isAttachedToWindow) attention.start()
        }

        fun startAnimation() {
            attention.start()
        }

        fun stopAnimation() {
            attention.stop()
        }
    }
    /**
     * Called with the order whose row or item tag was tapped.
     */
    abstract fun onClicked(order: Order)
}
