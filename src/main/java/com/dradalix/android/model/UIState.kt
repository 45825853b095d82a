/*
 * Loading and Error extend UIState<Nothing>, and because of out T either one fits any UIState<T>,
 * such as UIState<Order>.
 */
package com.dradalix.android.model

import androidx.annotation.StringRes

/**
 * The state of one request as the screens show it: a loading message, a result, or an error text.
 */
sealed class UIState<out T> {
    data class Loading(@StringRes val messageId: Int) : UIState<Nothing>()
    data class Success<out T>(val data: T) : UIState<T>()
    data class Error(val message: String) : UIState<Nothing>()
}
