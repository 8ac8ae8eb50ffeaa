/*
 * Hosts the scan screen: Scan passes this activity and a cropper, built at construction, to
 * ImageRecognitionUtil, whose callback fills the result view. Each creation also runs an update
 * check. Back opens the rate-us dialog without calling super, so what follows is up to that
 * dialog.
 */
package com.lanlevio.language.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanlevio.language.R
import com.lanlevio.language.utils.ImageRecognitionUtil
import com.lanlevio.language.utils.ImageRecognitionUtil.createCropper
import com.lanlevio.language.utils.ShowRateUs
import com.lanlevio.language.utils.UpdateUtil
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.MainScope

class MainActivity : AppCompatActivity() {
    private val cropImage = createCropper(MainScope()) { text, lang ->
        findViewById<TextView>(R.id.result).text = "$lang\n$text"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TextView>(R.id.scan).setOnClickListener { ImageRecognitionUtil.startCameraCrop(this, cropImage) }
        UpdateUtil(this).checkAppUpdate()
    }

    @Deprecated("Back offers the rate-us dialog")
    override fun onBackPressed() = ShowRateUs.show(this, true, FirebaseAnalytics.getInstance(this))
}
