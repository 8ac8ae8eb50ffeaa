/*
 * Stand-in for ML Kit's language identification (not served), handing on to the optimaize language
 * detector: its language code, or "und" where it finds none.
 */
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Tasks
import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories
import java.util.concurrent.ForkJoinPool

object LanguageIdentification {
    private val detector by lazy {
        LanguageDetectorBuilder.create(NgramExtractors.standard()).withProfiles(LanguageProfileReader().readAllBuiltIn()).build()
    }

    fun getClient() = this

    fun close() {}

    /**
     * No 0.5 confidence threshold applies as in ML Kit; optimaize's own cut-off decides when "und"
     * comes back.
     */
    fun identifyLanguage(text: String) = Tasks.call(ForkJoinPool.commonPool()) {
        val textObject = CommonTextObjectFactories.forDetectingShortCleanText().forText(text)
        detector.detect(textObject).orNull()?.language ?: "und"
    }
}
