package com.dradalix.android.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dradalix.android.model.result.Branch

/**
 * The branch this device works for, as the server last reported it. The screens read it as
 * `branch`/`getBranch()` and observe it as `branchObserver`/`getBranchObserver()`.
 */
object BranchModule {
    private val observer = MutableLiveData<Branch?>()

    @get:JvmName("branch")
    val branch: Branch
        get() = observer.value ?: Branch()

    fun getBranch(): Branch = branch

    @get:JvmName("branchObserver")
    val branchObserver: LiveData<Branch?>
        get() = observer

    fun getBranchObserver(): LiveData<Branch?> = branchObserver

    /**
     * Must run on the main thread.
     */
    fun setBranch(branch: Branch?) {
        observer.value = branch
    }
}
