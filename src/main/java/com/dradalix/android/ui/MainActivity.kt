/*
 * Hosts the app's navigation graph and keeps the action bar title and the crash reporter's context
 * (user, screen and branch) in step with where the user is. It builds the SyncWorker before the
 * layout, sets up up-navigation through the NavController, and reruns both updates on every
 * destination change; the crash context also reruns whenever the branch observer emits.
 */
package com.dradalix.android.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import com.dradalix.android.R
import com.dradalix.android.data.ApiService
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.data.SessionRepository
import com.dradalix.android.di.BranchModule
import com.dradalix.android.ui.display.CustomerDisplay
import com.dradalix.android.utility.AppPreferences
import com.dradalix.android.utility.CrashReporter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var preferences: AppPreferences
    @Inject lateinit var api: ApiService
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var orderRepository: OrderRepository

    /**
     * Null until onCreate runs; the setter is private, so only this class assigns it.
     */
    var syncWorker: SyncWorker? = null
        private set

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made before the fragments' views, which observe its refreshResult.
        syncWorker = SyncWorker(this, this, sessionRepository, orderRepository, api, preferences)
        setContentView(R.layout.activity_main)
        // The fragment with id nav_host_fragment in activity_main must be a NavHostFragment, or
        // this cast throws.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        setupActionBarWithNavController(navController)
        navController.addOnDestinationChangedListener { _, _, _ ->
            updateCrashContext()
            updateNav()
        }
        // The crash context names the branch too, so it follows the branch as it loads.
        BranchModule.branchObserver.observe(this) { updateCrashContext() }
        CustomerDisplay(this)
    }

    /**
     * Falls back to the default behaviour when the graph has nothing to go up to.
     */
    override fun onSupportNavigateUp(): Boolean = navController.navigateUp() || super.onSupportNavigateUp()

    /** The action bar shows the branch's name on home, the destination's label elsewhere. */
    fun updateNav() {
        // Nothing changes before the graph has a current destination.
        val destination = navController.currentDestination ?: return
        val branchName = BranchModule.branchObserver.value?.full_name
        // On nav_home with a loaded, non-blank branch name the title is that name; with a blank or
        // not yet loaded name it falls back to the destination's label.
        supportActionBar?.title = if (destination.id == R.id.nav_home && !branchName.isNullOrBlank()) branchName else destination.label
    }

    private fun updateCrashContext() {
        val destination = navController.currentDestination ?: return
        // The user id is null while no user is stored; the screen is the destination id's resource
        // entry name, such as nav_home.
        CrashReporter.context(
            preferences.getUserData()?.id?.toString(),
            resources.getResourceEntryName(destination.id),
            BranchModule.branchObserver.value?.id?.toString(),
        )
    }
}
