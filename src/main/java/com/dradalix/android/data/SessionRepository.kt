/*
 * Fetches the user and the branch from the server. If either differs from the one already stored,
 * it clears the order cache before storing the new pair. Both requests run first, so a failure in
 * either throws before anything changes.
 */
package com.dradalix.android.data

import com.dradalix.android.di.BranchModule
import com.dradalix.android.utility.AppPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in user and the branch, as the server reports them. Sign-in itself is the server's:
 * the user is whoever it answers.
 */
@Singleton
class SessionRepository @Inject constructor(
    private val api: ApiService,
    private val preferences: AppPreferences,
    private val orders: OrderRepository,
) {
    /** Loads the user into AppPreferences and the branch into BranchModule; another one resets the order cache. */
    suspend fun load() {
        val user = api.getUser()
        val branch = api.getBranch()
        val previousUser = preferences.getUserData()
        val previousBranch = BranchModule.branchObserver.value
        // Nothing is reset on the first load, when no user or branch is stored yet.
        if ((previousUser != null && previousUser.id != user.id) || (previousBranch != null && previousBranch.id != branch.id)) {
            orders.reset()
        }
        preferences.setUserData(user)
        // setBranch must run on the main thread, and skipping an equal branch spares observers a
        // repeat notification.
        withContext(Dispatchers.Main) {
            if (BranchModule.branchObserver.value != branch) BranchModule.setBranch(branch)
        }
    }
}
