/*
 * Runs the app under Robolectric and checks started intents, views, dialogs, toasts, preferences
 * and log lines. Scanning goes through Dexter's permission activity and then a camera capture
 * request, and the test fills that request's output file with a rendered line of text for the
 * recogniser to read. Update checks follow the store.versionCode system property.
 */
package com.lanlevio.language

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import com.lanlevio.language.activity.MainActivity
import com.lanlevio.language.activity.SendMailActivity
import com.lanlevio.language.utils.UpdateUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * The web store page is expected both as the rate-us fallback and as the update button's
     * target.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.lanlevio.language"

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /** Presses Scan, lets Dexter check the permission, and photographs printed words if the camera is asked for. */
    private fun scan(main: MainActivity, deny: Boolean = false): Int? {
        main.findViewById<View>(R.id.scan).performClick()
        // Scan starts Dexter's permission activity, and building it from that intent runs its
        // permission check.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, app.nextStartedActivity).setup().get()
        val asked = shadowOf(dexter).lastRequestedPermission
        // Answering denied means no camera request follows, so the search below finds nothing and
        // null is returned.
        if (deny) dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // generateSequence stops at the first null, and firstOrNull consumes requests up to the
        // capture one, so earlier requests are dropped.
        val requests = generateSequence { shadowOf(main).nextStartedActivityForResult }
        return requests.firstOrNull { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }?.run {
            val photo = Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)
            Canvas(photo).apply { drawColor(Color.WHITE) }.drawText("The weather is nice today and we walk", 20f, 110f, Paint().apply { textSize = 48f })
            // Writes PNG bytes to the file named by EXTRA_OUTPUT, as the camera app would save its
            // photo.
            File(intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
            requestCode
        }
    }

    @After
    fun clearStore() {
        System.clearProperty("store.versionCode")
    }

    @Test
    fun starts() {
        assertTrue(start().findViewById<View>(R.id.scan).isShown)
    }

    @Test
    fun photoToText() {
        val main = start()
        app.grantPermissions(Manifest.permission.CAMERA)
        // Null data is enough, because the result is dispatched by request code and the crop
        // contract builds its result from the photo file.
        shadowOf(main).callOnActivityResult(scan(main)!!, Activity.RESULT_OK, null)
        val result = main.findViewById<TextView>(R.id.result)
        // Recognition runs off the main thread, so the test tries up to 301 rounds of 100 ms,
        // about 30 s. Each round idles the main looper so that posted results reach the view.
        for (i in 0..300) {
            if (result.text.isNotEmpty()) break
            Thread.sleep(100)
            idle()
        }
        assertEquals("en\nThe weather is nice today and we walk", result.text.toString())
    }

    @Test
    fun deniedPermissionOrCancelledCameraGivesNoText() {
        val main = start()
        assertNull(scan(main, deny = true))
        app.grantPermissions(Manifest.permission.CAMERA)
        shadowOf(main).callOnActivityResult(scan(main)!!, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(ShadowToast.showedToast(""))
        assertEquals("", main.findViewById<TextView>(R.id.result).text.toString())
    }

    @Test
    fun rateUsOnBack() {
        val main = start()
        main.onBackPressed()
        click(R.id.rateus)
        assertEquals("market://details?id=com.lanlevio.language", app.nextStartedActivity.dataString)
        assertTrue(main.getSharedPreferences("SharedPref", 0).getBoolean("firstL", false))
        click(R.id.shareapp)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(SendMailActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // Analytics events appear as log lines of the form "name params", and both events had null
        // params.
        assertEquals(listOf("rate_send null", "rate_better null"), ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg })
    }

    @Test
    fun rateUsWithoutStoreAppOpensWebAndCancelFinishes() {
        val main = start()
        main.onBackPressed()
        // From here startActivity throws ActivityNotFoundException for any intent that nothing
        // resolves. Only the https store page is made resolvable, so the market link fails and the
        // web page opens instead.
        app.checkActivities(true)
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)), ResolveInfo())
        click(R.id.rateus)
        assertEquals(store, app.nextStartedActivity.dataString)
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun feedbackMail() {
        val mail = Robolectric.buildActivity(SendMailActivity::class.java).setup().get()
        val sent = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("mailto:feedback@example.com", sent.dataString)
        assertTrue(mail.isFinishing)
        // With no mail app resolvable, the second activity's start throws and its toast appears.
        app.checkActivities(true)
        Robolectric.buildActivity(SendMailActivity::class.java).setup()
        assertTrue(ShadowToast.showedToast("No mail app"))
    }

    @Test
    fun updatePrompt() {
        // Store code 1 shows no dialog and 5 shows one, so this test holds only while the app's
        // own version code is from 1 to 4.
        System.setProperty("store.versionCode", "1")
        start()
        assertNull(ShadowDialog.getLatestDialog())
        System.setProperty("store.versionCode", "5")
        start()
        assertEquals("Latest version 5", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.new_app_version).text)
        click(R.id.update_btn)
        assertEquals(store, app.nextStartedActivity.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun laterWaitsFourChecksAndSkipHidesTheVersion() {
        System.setProperty("store.versionCode", "5")
        val main = start()
        click(R.id.later)
        // getShownDialogs counts every dialog shown so far, so a count that stays at 1 means that
        // check showed nothing.
        val shown = { UpdateUtil(main).checkAppUpdate(); idle(); ShadowDialog.getShownDialogs().size }
        // After Later, the next three checks stay silent and the fourth prompts again.
        assertEquals(listOf(1, 1, 1, 2), List(4) { shown() })
        // With the later entry removed, the count staying at 2 after Skip on the second dialog
        // shows that skipping version 5 stops its prompt.
        main.getSharedPreferences("UPD_PREFS", 0).edit().remove("later").commit()
        click(R.id.skip)
        assertEquals(2, shown())
    }
}
