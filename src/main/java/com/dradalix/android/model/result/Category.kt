package com.dradalix.android.model.result

import java.util.UUID

/**
 * A menu category. A null parent_id puts it at the menu's root.
 */
data class Category(
    val id: UUID? = null,
    val name: String = "",
    val parent_id: UUID? = null,
)
