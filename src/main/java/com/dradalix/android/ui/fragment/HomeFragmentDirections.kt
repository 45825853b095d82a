/*
 * Builds NavDirections for the two actions that leave home: to the orders history with no
 * arguments, and to payment carrying the order's UUID.
 */
package com.dradalix.android.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dradalix.android.R
import java.util.UUID

/**
 * The actions of nav_home, in the shape Safe Args writes them.
 */
class HomeFragmentDirections private constructor() {
    /**
     * The id goes in as a Serializable under "orderId", the argument name that PayFragment
     * documents.
     */
    private data class ActionNavHomeToNavPay(val orderId: UUID) : NavDirections {
        override val actionId: Int = R.id.action_nav_home_to_nav_pay

        override val arguments: Bundle
            get() = Bundle().apply { putSerializable("orderId", orderId) }
    }

    companion object {
        fun actionNavHomeToNavOrdersHistory(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_home_to_nav_orders_history)

        /**
         * The private data class is reached only through this factory.
         */
        fun actionNavHomeToNavPay(orderId: UUID): NavDirections = ActionNavHomeToNavPay(orderId)
    }
}
