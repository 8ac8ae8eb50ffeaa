/*
 * Shows no screen of its own: on creation it asks a mail app to write to the feedback_mail
 * address, with the app name as subject, then finishes.
 */
package com.lanlevio.language.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lanlevio.language.R

class SendMailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${getString(R.string.feedback_mail)}"))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No mail app", Toast.LENGTH_SHORT).show()
        }
        // Runs after either branch, so the activity closes whether or not a mail app opened.
        finish()
    }
}
