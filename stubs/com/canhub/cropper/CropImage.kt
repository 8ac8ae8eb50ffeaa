/*
 * Stand-in for the image cropper (the served versions lack options {} and setImageSource). The
 * camera app writes a photo to a file, and that photo is the crop: no crop screen runs here.
 */
package com.canhub.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import java.io.File

class CropImageContractOptions {
    /**
     * Throws IllegalStateException unless the camera alone is asked for, while the cropper's
     * setImageSource accepts any pair.
     */
    fun setImageSource(includeGallery: Boolean, includeCamera: Boolean) =
            check(includeCamera && !includeGallery) { "Only the camera is offered" }
}

fun options(block: CropImageContractOptions.() -> Unit) = CropImageContractOptions().apply(block)

class CropImageContract : ActivityResultContract<CropImageContractOptions, CropImageView.CropResult>() {
    private lateinit var photo: File

    override fun createIntent(context: Context, input: CropImageContractOptions): Intent {
        photo = File.createTempFile("crop", ".jpg", context.cacheDir)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo))
    }

    override fun parseResult(resultCode: Int, intent: Intent?) = CropImageView.CropResult(
            photo.path, if (resultCode == Activity.RESULT_OK) null else Exception("No photo"))
}

object CropImageView {
    class CropResult(private val path: String, val error: Exception?) {
        val isSuccessful get() = error == null

        fun getUriFilePath(context: Context) = path
    }
}
