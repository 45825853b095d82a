/*
 * Reduces a Throwable to identifiers. frames() walks to the root cause and renders up to
 * MAX_FRAMES of its stack frames as class.method:line, with every name passed through symbol().
 * actor() keeps an id only when the whole string matches safeId.
 */
package com.dradalix.android.utility

/**
 * Keeps crash reports to names: ids that are safe as file names, class names, and stack frames
 * without messages.
 */
object CrashSanitizer {
    private val safeId = Regex("[A-Za-z0-9_-]{1,64}")
    private const val MAX_FRAMES = 30

    /**
     * The value when it is a plain id (letters, digits, '_' and '-', up to 64), else null.
     */
    fun actor(value: String?): String? = value?.takeIf { safeId.matches(it) }

    fun rootCause(error: Throwable): Throwable {
        var cause = error
        val seen = mutableSetOf<Throwable>()
        // The seen set ends the walk if causes form a loop. For example, A→B→A stops on the
        // repeated A and returns it.
        while (seen.add(cause)) {
            cause = cause.cause ?: break
        }
        return cause
    }

    /**
     * Every character outside letters, digits, '_', '.' and '$' becomes '_', and the result is cut
     * to 200 characters, e.g. "a<b>" gives "a_b_".
     */
    fun symbol(className: String): String = className.replace(Regex("[^A-Za-z0-9_.$]"), "_").take(200)

    fun frames(error: Throwable): List<String> =
        rootCause(error).stackTrace.take(MAX_FRAMES).map { "${symbol(it.className)}.${symbol(it.methodName)}:${it.lineNumber}" }
}
