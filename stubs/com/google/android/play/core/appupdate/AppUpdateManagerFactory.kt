/*
 * Stand-in for Play in-app update, whose store is a host these machines lack. The store's newest
 * version code is the system property "store.versionCode"; above the app's own, an update is available.
 */
package com.google.android.play.core.appupdate

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.model.UpdateAvailability

object AppUpdateManagerFactory {
    fun create(context: Context) = AppUpdateManager(context)
}

class AppUpdateManager(private val context: Context) {
    /**
     * Always an already successful task, whereas Play's own task can fail, as when the store app
     * is unavailable.
     */
    val appUpdateInfo
        get() = Tasks.forResult(AppUpdateInfo(
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt(),
                Integer.getInteger("store.versionCode", 0)))
}

class AppUpdateInfo(private val own: Int, private val newest: Int) {
    fun availableVersionCode() = newest

    fun updateAvailability() =
            if (newest > own) UpdateAvailability.UPDATE_AVAILABLE else UpdateAvailability.UPDATE_NOT_AVAILABLE
}
