package com.dradalix.android.model.local

import java.util.UUID

/**
 * One level of the menu trail. A null id is the menu's root.
 */
data class BreadcrumbItem(val id: UUID?, val name: String)
