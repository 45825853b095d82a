/*
 * Navigates only when the current destination defines the action; otherwise, or when there is no
 * current destination, the call does nothing.
 */
package com.dradalix.android.utility

import androidx.navigation.NavController
import androidx.navigation.NavDirections

object NavigationHelper {
    /**
     * Navigates only when the current destination has the action, so a second tap while leaving
     * does not throw.
     */
    fun NavController.navigateSafe(directions: NavDirections) {
        if (currentDestination?.getAction(directions.actionId) != null) {
            navigate(directions)
        }
    }
}
