/*
 * Provides shortcuts for setting a View's visibility, plus a function that shows an untitled,
 * full-width dialog with a message and a close icon; the icon or the back key dismisses it.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.obvador.familyphoto.R

fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

/**
 * A false expression gives GONE rather than INVISIBLE, so the view also gives up its layout space.
 */
fun View.setVisibleIf(expression: Boolean) {
    this.visibility = if (expression) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

fun showMessageDialog(message: String, mContext: Context) {
    // The context must be an Activity; no dialog is shown while that Activity is finishing.
    if ((mContext as Activity).isFinishing) {
        return
    }

    val dialog = Dialog(mContext)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_message)

    val window = dialog.window!!
    window.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )


    dialog.findViewById<TextView>(R.id.tv_message).text = message

    dialog.findViewById<ImageView>(R.id.iv_close_dialog)
        .setOnClickListener {
            dialog.dismiss()
        }

    // Returning true consumes every key event, so only back dismisses the dialog and other keys do
    // nothing.
    dialog.setOnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
        }
        true
    }
    dialog.setCancelable(true)
    dialog.show()
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}
