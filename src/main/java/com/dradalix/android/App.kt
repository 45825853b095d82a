/*
 * Application entry point: super.onCreate runs first so Hilt sets up its components, then the
 * crash reporter is installed.
 */
package com.dradalix.android

import android.app.Application
import com.dradalix.android.utility.CrashReporter
import dagger.hilt.android.HiltAndroidApp

// Without the Hilt Gradle plugin the base class must be named in the annotation.
@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        CrashReporter.install(this)
    }
}
