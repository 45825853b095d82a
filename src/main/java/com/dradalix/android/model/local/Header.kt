/*
 * A titled, coloured section header in the history list, list type 1.
 */
package com.dradalix.android.model.local

import androidx.annotation.ColorRes

class Header(val title: String, @ColorRes val color: Int) : ListItem(1)
