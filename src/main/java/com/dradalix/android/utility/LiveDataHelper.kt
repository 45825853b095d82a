/*
 * Wraps values in Event so each one is handled once, even when LiveData hands its last value again
 * to a new or restarted observer. EventObserver unwraps them.
 */
package com.dradalix.android.utility

import androidx.lifecycle.Observer

object LiveDataHelper {
    /**
     * A value to be handled once: consume() gives it the first time and null after.
     */
    class Event<out T>(private val content: T) {
        /**
         * The flag belongs to the Event itself, so when several observers share one, only the
         * first to see it gets the value.
         */
        private var consumed = false

        fun consume(): T? = if (consumed) {
            null
        } else {
            consumed = true
            content
        }
    }

    /**
     * Hands each event's value to onEvent once, however often the LiveData redelivers it.
     */
    class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Event<T>> {
        override fun onChanged(value: Event<T>) {
            value.consume()?.let(onEvent)
        }
    }
}
