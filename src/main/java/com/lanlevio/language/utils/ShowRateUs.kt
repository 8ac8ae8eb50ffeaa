/*
 * Shows a rate-or-feedback dialog. One option sends the user to the app's store listing and
 * records a preference flag; the other closes the dialog and opens the in-app mail screen. Both
 * options log an analytics event, and cancelling the dialog can also close the calling activity.
 */
package com.lanlevio.language.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.lanlevio.language.R
import com.lanlevio.language.activity.SendMailActivity
import com.lanlevio.language.share.DisplayMetricsHandler
import com.google.firebase.analytics.FirebaseAnalytics

object ShowRateUs {

    /**
     * When finish is true, a cancel (back press or outside tap) also finishes the activity.
     * Dismissing through the share option is not a cancel, so the activity stays open then.
     */
    fun show(context: Activity, finish: Boolean, firebaseAnalytics: FirebaseAnalytics) {
        val dialog = Dialog(context)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dlg_exit1)

        val window = dialog.window!!
        // The width is the screen width less 50 pixels, which leaves a margin around the dialog.
        window.setLayout(DisplayMetricsHandler.getScreenWidth() - 50, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
        dialog.setOnCancelListener {
            if (finish) {
                context.finish()
            }
        }

        val rateMe = dialog.findViewById<LinearLayout>(R.id.rateus)

        val share = dialog.findViewById<LinearLayout>(R.id.shareapp)

        rateMe.setOnClickListener {
            firebaseAnalytics.logEvent("rate_send", null)
            // Sets "firstL" to true in "SharedPref" whenever the rate option is tapped.
            val preferences = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            preferences.edit()
                    .putBoolean("firstL", true)
                    .apply()
            // The market scheme opens the store app; when no app can handle it, the web listing is
            // opened instead. The dialog stays open after rating.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                        )
                )
            }
        }

        share.setOnClickListener {
            firebaseAnalytics.logEvent("rate_better", null)

            dialog.dismiss()
            context.startActivity(Intent(context, SendMailActivity::class.java))
        }
    }
}
