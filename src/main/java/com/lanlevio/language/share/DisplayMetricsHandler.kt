/*
 * Reads the screen width in pixels from the system's display metrics.
 */
package com.lanlevio.language.share

import android.content.res.Resources

object DisplayMetricsHandler {

    fun getScreenWidth() = Resources.getSystem().displayMetrics.widthPixels
}
