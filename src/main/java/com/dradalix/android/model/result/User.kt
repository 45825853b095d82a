package com.dradalix.android.model.result

import java.util.UUID

/**
 * The signed-in user, as the server reports it.
 */
data class User(val id: UUID = UUID(0L, 0L), val name: String = "")
