/*
 * Stand-in for Firebase Analytics, a service that is not served: each event is written to the log.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

object FirebaseAnalytics {
    fun getInstance(context: Context) = this

    /**
     * Any name is logged here, while Firebase drops event names that break its naming rules.
     */
    fun logEvent(name: String, params: Bundle?) = Log.i("FirebaseAnalytics", "$name $params")
}
