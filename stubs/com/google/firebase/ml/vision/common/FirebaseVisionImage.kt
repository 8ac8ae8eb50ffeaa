/*
 * Stand-in for Firebase ML Vision's image (not served): the bitmap to read.
 */
package com.google.firebase.ml.vision.common

import android.graphics.Bitmap

/**
 * Only fromBitmap exists here, while the library also builds images from byte buffers, media
 * images and files.
 */
class FirebaseVisionImage(val bitmap: Bitmap) {
    companion object {
        fun fromBitmap(bitmap: Bitmap) = FirebaseVisionImage(bitmap)
    }
}
