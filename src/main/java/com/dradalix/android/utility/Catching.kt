/*
 * Works like runCatching, but lets CancellationException escape so coroutine cancellation still
 * propagates. Only Exception is caught, so an Error is thrown on.
 */
package com.dradalix.android.utility

import kotlinx.coroutines.CancellationException

/** runCatching for coroutines: a cancellation is thrown on, not caught. */
inline fun <T> catching(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}
