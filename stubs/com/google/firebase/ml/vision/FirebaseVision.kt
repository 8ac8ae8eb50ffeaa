/*
 * Stand-in for Firebase ML Vision (not served; its cloud recogniser is a server): the image is saved
 * as PNG and read by Debian's tesseract program. The task fails when tesseract fails.
 */
package com.google.firebase.ml.vision

import android.graphics.Bitmap
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.File
import java.util.concurrent.ForkJoinPool

object FirebaseVision {
    fun getInstance() = this

    val cloudTextRecognizer = FirebaseVisionTextRecognizer()
}

/**
 * Carries only the text, while the library's result also has text blocks with lines, elements and
 * bounding boxes.
 */
class FirebaseVisionText(val text: String)

class FirebaseVisionTextRecognizer {
    fun processImage(image: FirebaseVisionImage) = Tasks.call(ForkJoinPool.commonPool()) {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val tesseract = ProcessBuilder("tesseract", png.path, "stdout").start()
            val text = tesseract.inputStream.bufferedReader().readText()
            check(tesseract.waitFor() == 0) { "tesseract failed" }
            FirebaseVisionText(text.trim())
        } finally {
            png.delete()
        }
    }
}
