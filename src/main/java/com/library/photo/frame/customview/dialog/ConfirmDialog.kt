package com.library.photo.frame.customview.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.obvador.familyphoto.R

/**
 * A confirm dialog in the SweetAlertDialog manner: a state icon, a title, a message and one confirm
 * button. The type picks the icon; changeAlertType switches it while shown, e.g. from the warning
 * asked before a delete to the success shown after it. Confirm runs the listener, or without one
 * closes the dialog.
 */
class ConfirmDialog(context: Context, private var alertType: Int) : Dialog(context) {
    private var titleText: String? = null
    private var contentText: String? = null
    private var confirmText: String? = null
    private var confirmClickListener: ((ConfirmDialog) -> Unit)? = null

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var confirmButton: Button? = null
    private var iconView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        titleView = findViewById(R.id.confirm_title_text)
        contentView = findViewById(R.id.confirm_content_text)
        confirmButton = findViewById(R.id.confirm_button)
        iconView = findViewById(R.id.confirm_alert_icon)
        confirmButton?.setOnClickListener {
            val listener = confirmClickListener
            if (listener != null) listener(this) else dismiss()
        }
        setTitleText(titleText)
        setContentText(contentText)
        setConfirmText(confirmText)
        changeAlertType(alertType)
    }

    fun setTitleText(text: String?): ConfirmDialog {
        titleText = text
        titleView?.text = text
        return this
    }

    fun setContentText(text: String?): ConfirmDialog {
        contentText = text
        contentView?.apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        return this
    }

    fun setConfirmText(text: String?): ConfirmDialog {
        confirmText = text
        if (text != null) confirmButton?.text = text
        return this
    }

    fun setConfirmClickListener(listener: ((ConfirmDialog) -> Unit)?): ConfirmDialog {
        confirmClickListener = listener
        return this
    }

    /** Runs the listener when the dialog is cancelled (back key), where it is cancelable. */
    fun setCancelClickListener(listener: ((ConfirmDialog) -> Unit)?): ConfirmDialog {
        setOnCancelListener { listener?.invoke(this) }
        return this
    }

    fun changeAlertType(type: Int) {
        alertType = type
        iconView?.setImageResource(
            if (type == SUCCESS_TYPE) R.drawable.confirm_ic_success else R.drawable.confirm_ic_warning
        )
    }

    companion object {
        const val SUCCESS_TYPE = 2
        const val WARNING_TYPE = 3
    }
}
