/*
 * Judges an image URL by its last path segment up to the first dot, e.g. ".../img/default.png"
 * matches but "defaults.png" does not.
 */
package com.dradalix.android.utility

object ImageHelper {
    /**
     * True for a missing image or the server's shared default picture (a file named default.*).
     */
    fun isDefaultImageUrl(url: String?): Boolean =
        url.isNullOrBlank() || url.substringAfterLast('/').substringBefore('.') == "default"
}
