/*
 * Holds the current branch in app-wide LiveData that screens read directly or observe. Until a
 * branch is set, branch falls back to a default Branch with a zero id and no order types.
 */
package com.dradalix.android.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dradalix.android.model.result.Branch

/**
 * The branch this device works for, as the server last reported it. The screens read it as
 * `branch` and observe it as `branchObserver`.
 */
object BranchModule {
    private val observer = MutableLiveData<Branch?>()

    val branch: Branch
        get() = observer.value ?: Branch()

    val branchObserver: LiveData<Branch?>
        get() = observer

    /**
     * Must run on the main thread.
     */
    fun setBranch(branch: Branch?) {
        observer.value = branch
    }
}
