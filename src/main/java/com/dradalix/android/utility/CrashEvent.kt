package com.dradalix.android.utility

/**
 * One recorded crash as it is stored on the device and uploaded: no message text and no values,
 * only where it happened.
 */
data class CrashEvent(
    val id: String,
    val actor_id: String,
    val branch_id: String,
    val app: String,
    val version_name: String,
    val version_code: Int,
    val sdk: Int,
    val screen: String,
    val error: String,
    val frames: List<String>,
    val created_at: String,
)
