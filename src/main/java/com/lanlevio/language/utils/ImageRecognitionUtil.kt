/*
 * Turns a camera photo into recognized text plus a language code. A caller first registers the
 * cropper launcher with createCropper, then calls startCameraCrop, which asks for the CAMERA
 * permission and, if granted, opens a camera-only crop screen. The cropped file is decoded and
 * sent to the cloud text recognizer. The text then goes through on-device language identification
 * before both reach the caller's action inside the given coroutine scope.
 */
package com.lanlevio.language.utils

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.lanlevio.language.R
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView
import com.canhub.cropper.options
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ImageRecognitionUtil {

    /**
     * Must run while the activity is being set up, because registerForActivityResult rejects
     * registration after the activity has started; the returned launcher is what startCameraCrop
     * expects. The action receives the recognized text and a language code, or two empty strings
     * when recognition fails.
     */
    fun AppCompatActivity.createCropper(
            localScope: CoroutineScope,
            action: (String, String) -> Unit
    ): ActivityResultLauncher<CropImageContractOptions> {
        return registerForActivityResult(CropImageContract()) { result: CropImageView.CropResult ->
            val dlg = ProgressDialog(this)
            dlg.setMessage(getString(R.string.home_progress))
            dlg.show()
            if (result.isSuccessful) {
                val uriFilePath = result.getUriFilePath(this)
                // Without a readable file path the flow stops quietly: the dialog closes and the
                // action is never called.
                if (uriFilePath == null) {
                    dlg.dismiss()
                    return@registerForActivityResult
                }
                val image =
                        FirebaseVisionImage.fromBitmap(BitmapFactory.decodeFile(uriFilePath))
                val detector = FirebaseVision.getInstance().cloudTextRecognizer
                detector.processImage(image)
                        .addOnSuccessListener { text ->
                            dlg.dismiss()
                            // await suspends, so the work is launched in the caller's scope rather
                            // than run directly inside the listener.
                            localScope.launch {
                                val recognizedText = text.text
                                val lang = getLangText(recognizedText).await()
                                // Bare Chinese is widened to a regional tag, so "zh" becomes
                                // "zh-CN"; any other code, including "" for undetermined, passes
                                // through unchanged.
                                val languageCode = if (lang == "zh") "zh-CN" else lang
                                action(recognizedText, languageCode)
                            }
                        }
                        .addOnFailureListener {
                            // On recognition failure the caller still hears back, with empty text
                            // and an empty language.
                            dlg.dismiss()
                            action("", "")
                        }
            } else {
                // A failed or cancelled crop only closes the dialog and logs the error; the action
                // is not called.
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                dlg.dismiss()
                Log.d("imageCropperError", "error: : ${result.error}")
            }
        }
    }

    /**
     * Bridges the task-based language identifier to coroutines. The returned deferred completes
     * once, with the identified code, or with "" when the identifier answers "und" (undetermined)
     * or fails. The client is closed when the task finishes either way.
     */
    private fun getLangText(txt: String): CompletableDeferred<String> {
        val ret = CompletableDeferred<String>()

        val languageIdentifier = LanguageIdentification.getClient()
        languageIdentifier.identifyLanguage(txt)
                .addOnSuccessListener {
                    if (it == "und") {
                        ret.complete("")
                    } else {
                        ret.complete(it)
                    }
                }
                .addOnFailureListener {
                    ret.complete("")
                }
                .addOnCompleteListener { languageIdentifier.close() }

        return ret
    }

    /**
     * Does nothing when the permission is denied; otherwise it launches the crop screen with the
     * camera as the only image source.
     */
    fun startCameraCrop(activity: Activity, cropImage: ActivityResultLauncher<CropImageContractOptions>) {
        checkPerm(activity) { granted ->
            if (granted) {
                cropImage.launch(options {
                    setImageSource(includeGallery = false, includeCamera = true)
                })
            }
        }

    }

    private fun checkPerm(activity: Activity, action: (Boolean) -> Unit) {
        Dexter.withContext(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        action(true)
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        action(false)
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest?,
                            token: PermissionToken?
                    ) {
                        // When Android asks for a rationale, the request simply continues, so the
                        // system prompt is shown again without any explanation to the user.
                        token?.continuePermissionRequest()
                    }
                }).check()
    }
}
