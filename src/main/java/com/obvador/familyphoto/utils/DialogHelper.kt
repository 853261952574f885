/*
 * Builds simple AlertDialogs from a possibly null context.
 */
package com.obvador.familyphoto.utils

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.obvador.familyphoto.R

/** The plain dialogs the base screens show while saving, on a save error, while loading, and for messages. */
object DialogHelper {
    /**
     * The progress dialog is the same loading dialog.
     */
    fun createProgressDialog(context: Context?): AlertDialog = createLoadingDialog(context)

    /**
     * A null context throws at the !!, here and in the other builders.
     */
    fun createErrorDialog(context: Context?): AlertDialog =
        AlertDialog.Builder(context!!).setMessage(R.string.save_error).setPositiveButton(R.string.ok, null).create()

    /**
     * Not cancelable, so back and outside taps cannot close it; the caller must dismiss it.
     */
    fun createLoadingDialog(context: Context?): AlertDialog =
        AlertDialog.Builder(context!!)
            .setView(LayoutInflater.from(context).inflate(R.layout.layout_loading, null, false))
            .setCancelable(false)
            .create()

    /**
     * Shown right away, unlike the others, which are only created.
     */
    fun showMessageDialog(context: Context?, message: String, positiveButtonText: String): AlertDialog =
        AlertDialog.Builder(context!!).setMessage(message).setPositiveButton(positiveButtonText, null).show()
}
