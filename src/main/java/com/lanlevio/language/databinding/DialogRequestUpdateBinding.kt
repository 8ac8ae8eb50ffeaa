/*
 * Finds the update dialog's version text and its update, skip and later views once, when the
 * binding is built from an inflated root.
 */
package com.lanlevio.language.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lanlevio.language.R

/**
 * The binding of layout/dialog_request_update, written by hand: no binding generator runs here.
 */
class DialogRequestUpdateBinding(val root: View) {
    val newAppVersion: TextView = root.findViewById(R.id.new_app_version)
    val updateBtn: View = root.findViewById(R.id.update_btn)
    val skip: View = root.findViewById(R.id.skip)
    val later: View = root.findViewById(R.id.later)

    companion object {
        // No parent is passed, so the layout root's layout_ attributes are dropped.
        fun inflate(inflater: LayoutInflater) =
                DialogRequestUpdateBinding(inflater.inflate(R.layout.dialog_request_update, null))
    }
}
