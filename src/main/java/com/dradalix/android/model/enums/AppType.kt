/*
 * The kinds of app; Counter is the only one defined.
 */
package com.dradalix.android.model.enums

enum class AppType {
    Counter,
}
