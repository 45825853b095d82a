/*
 * Reads build-time constants from BuildConfig: a version label for display, and whether this is a
 * debug build, the stage build type or the Counter app type.
 */
package com.dradalix.android.utility

import com.dradalix.android.BuildConfig
import com.dradalix.android.model.enums.AppType

object AppHelper {
    fun getVersionBadge(): String = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}) ${BuildConfig.BUILD_TYPE}"

    fun isDebug(): Boolean = BuildConfig.DEBUG

    fun isStage(): Boolean = BuildConfig.BUILD_TYPE == "stage"

    fun isCounter(): Boolean = BuildConfig.Type == AppType.Counter
}
