/*
 * Prompts for an update from the store when a newer build exists, throttled by counters kept in
 * the "UPD_PREFS" preferences. Each checkAppUpdate call increments a check counter. It then
 * decides from that counter, a "later" target and per-version skip flags whether to show the
 * dialog. The dialog's buttons open the store listing, mark the version skipped, or push the next
 * prompt four checks ahead.
 */
package com.lanlevio.language.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.Window
import com.lanlevio.language.R
import com.lanlevio.language.databinding.DialogRequestUpdateBinding
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

class UpdateUtil(val context: Context) {
    private val mAppUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)
    private var preferences: SharedPreferences = context.getSharedPreferences("UPD_PREFS", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor = preferences.edit()
    private val prefVersionCheck = "version_checks"
    /**
     * Set to the available version code once update info arrives. The dialog text and the skip key
     * both read it, so it only holds a real value after a successful check.
     */
    private var latestVersion = "1.0"


    fun checkAppUpdate() {
        editor.putInt(prefVersionCheck, preferences.getInt(prefVersionCheck, 0) + 1)
        editor.apply()
        val appUpdateInfoTask = mAppUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            latestVersion = appUpdateInfo.availableVersionCode().toString()
            val latestVersionCode = appUpdateInfo.availableVersionCode()
            val laterNotSet =
                    preferences.getInt("later", -1) == -1
            // The dialog may show when no "later" target is stored, or when this check's count
            // equals that target. A skip flag for this version hides it only while no target is
            // set. Example: pressing later at check 3 stores 7, so the 7th check can show the
            // dialog again.
            val allowToDisplay = (preferences.getInt(prefVersionCheck, 0) ==
                    preferences.getInt("later", -1)
                    || laterNotSet) && !(preferences.getBoolean(
                    "skipped_$latestVersionCode",
                    false
            ) && laterNotSet)
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && allowToDisplay) {
                showUpdRequestDialog(context)
            }
        }
    }

    private fun showUpdRequestDialog(context: Context) {
// custom dialog
        val dialog = Dialog(context, R.style.ThemeOverlay_AppCompat_Light)
        val binding: DialogRequestUpdateBinding = DialogRequestUpdateBinding.inflate(LayoutInflater.from(context))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#81000000")))
        dialog.setContentView(binding.root)
        val versionText = "Latest version $latestVersion"
        binding.newAppVersion.text = versionText

        binding.updateBtn.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
            dialog.dismiss()
        }

        binding.skip.setOnClickListener {
            editor.putBoolean("skipped_$latestVersion", true)
            editor.apply()
            dialog.dismiss()
        }
        binding.later.setOnClickListener {
            // Stores the current check count plus 4 as the next check number at which the prompt
            // may reappear.
            editor.putInt("later", preferences.getInt(prefVersionCheck, 0) + 4)
            editor.apply()
            dialog.dismiss()
        }
        dialog.show()
    }
}
