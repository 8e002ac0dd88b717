/*
 * Stand-in for Anko's dialog helper (org.jetbrains.anko), which no registry serves: only the call
 * this app makes.
 */
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

fun Context.indeterminateProgressDialog(message: String): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.setMessage(message)
    dialog.isIndeterminate = true
    dialog.show()
    return dialog
}
