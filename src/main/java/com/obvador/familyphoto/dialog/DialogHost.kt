/*
 * Declares a contract for screens that can show a confirmation dialog and a two-option cutout
 * chooser and that expose a context, plus a DialogHostDefaults object of shared helpers. Callers
 * go through DialogHostDefaults.showConfirmation and showCutoutChooser, which fill in defaults and
 * forward to the host's own interface methods. showConfirmationDialog and showCutoutChooserDialog
 * build the real Dialog from a layout and need the host context to be a live Activity. The other
 * helpers show an interstitial ad before running a callback, return to MainActivity, ask before
 * finishing the activity, and share one or several image files. The interstitial flow shares
 * AdCounter.count as a count of load failures since the last close.
 */
package com.obvador.familyphoto.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.obvador.familyphoto.AdCounter
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.ui.customview.RoundedButton
import com.obvador.familyphoto.ui.screen.MainActivity
import com.obvador.familyphoto.utils.ads.AdManager
import java.io.File
import unnamed.setVisibleIf

/**
 * Implementations supply the dialogs; the parameter lists match the DialogHostDefaults helpers so
 * those can forward to them unchanged.
 */
interface DialogHost {
    fun showConfirmation(
        message: String,
        yesText: String,
        yesAction: () -> Unit,
        yesListenerClosed: Boolean,
        noText: String,
        noAction: () -> Unit,
        isEnableListener: Boolean,
        dismissOnNoAction: Boolean,
        cancelable: Boolean,
        exitOnBack: Boolean,
        title: String,
        dimAmount: Float,
        isShowBtn: Boolean
    )

    /**
     * May return null; default texts then fall back to "", but both dialog builders cast it to
     * Activity and dereference it, so they need a non-null Activity.
     */
    fun getHostContext():Context?

    fun showCutoutChooser(
        option1Text: String,
        option1Action: () -> Unit,
        option2Text: String,
        option2Action: () -> Unit,
        isEnableListener: Boolean,
        cancelable: Boolean,
        dimAmount: Float,
        isShowAds: Boolean
    )

    /**
     * A fun interface, so callers can pass a lambda; it runs when the ad flow ends, whether or not
     * an ad was shown.
     */
    fun interface NavigationCallback {
        fun onFinished()
    }

    object DialogHostDefaults {

        /**
         * The listener is attached first so a close event from the shown ad reaches it; if no ad
         * is loaded, the callback runs at once and no ad is shown.
         */
        fun showInterstitialAd(host: DialogHost, adsListener: NavigationCallback) {
            val adsMgr = AdManager.getInstance()
            val interstitialAd = adsMgr.interstitialAd
            interstitialAd.setAdListener(object : AdManager.AdEventListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Resetting the counter after a close restores the retry allowance for the
                    // next run of failures.
                    AdCounter.count = 0
                    Log.d("BINH", "onNavigateActivity: ")
                    adsListener.onFinished()

                    // Starts loading the next ad right away so a later call may find one ready.
                    adsMgr.interstitialAd.loadAd(AdRequest.Builder().build())
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Counts failed loads: starting from 0 after a close, the first failure makes
                    // 1 and reloads, the second makes 2 and stops further reloads until the next
                    // close.
                    AdCounter.count++
                    if (AdCounter.count < 2) {
                        adsMgr.interstitialAd.loadAd(AdRequest.Builder().build())
                    }
                    super.onAdFailedToLoad(errorCode)
                }
            })
            if (interstitialAd.isLoaded()) {
                interstitialAd.show()
            } else {
                adsListener.onFinished()
            }
        }


        /**
         * FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward with the
         * activities above it cleared; the calling activity is then finished.
         */
        fun navigateToMain( host: DialogHost,activity: BaseActivity<*, *>) {
            val intent = Intent(host.getHostContext(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(MainActivity.EXTRA_SHOW_MAIN, true)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * The message depends on isShowPopupSaved, Yes finishes the activity and No only
         * dismisses; cancelable is false so back presses and outside touches do not close the
         * dialog.
         */
        fun showExitConfirmation(host: DialogHost,activity: Activity, isShowPopupSaved: Boolean) {
            showConfirmation(
                host,
                if (isShowPopupSaved) activity.getString(R.string.exit_frame_saved_to_share) else activity.getString(R.string.exit_frame),
                activity.getString(R.string.txt_yes),
                { activity.finish() },
                true,
                activity.getString(R.string.txt_no),
                cancelable = false
            )
        }

        /**
         * Sends one file through a chooser titled by share_with; any exception is caught and only
         * logged, so the user sees nothing on failure.
         */
        fun sharePhoto( host: DialogHost,activity: BaseActivity<*, *>, path: String) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                val imageUri = Uri.fromFile(File(path))
                share.putExtra(Intent.EXTRA_STREAM, imageUri)
                activity.startActivity(
                    Intent.createChooser(
                        share,
                        host.getHostContext()?.resources?.getString(R.string.share_with)
                    )
                )
            } catch (e: Exception) {
                Log.v("FreeCollageFragment", "Error sharing photo")
            }
        }

        /**
         * Builds one file Uri per path, in list order, and starts the send intent directly without
         * a chooser; unlike sharePhoto, nothing is caught here, so a failure to start reaches the
         * caller.
         */
        fun shareImages(host: DialogHost,activity: BaseActivity<*, *>, filesToSend: List<String>) {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND_MULTIPLE
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.")
            // Constructing multiple files
            // This type is the MIME type of the element set
            sharingIntent.type = "image/jpeg"
            val files = ArrayList<Uri>()
            filesToSend.forEach { path -> files.add(Uri.fromFile(File(path))) }
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
            activity.startActivity(sharingIntent)
        }

        /**
         * A named singleton no-op, so the default action is one shared instance rather than a new
         * lambda per call.
         */
        object EmptyPrimaryAction : () -> Unit {
            override fun invoke() {
                // No-op
            }
        }

        object EmptySecondaryAction : () -> Unit {
            override fun invoke() {
                // No-op
            }
        }

        /**
         * Fills defaults and forwards to the host: Yes and No both dismiss, the dialog is
         * cancelable, back does not finish the activity, the background is not dimmed and the No
         * and close controls are shown.
         */
        fun showConfirmation(
            host: DialogHost,
            message: String,
            yesText: String,
            yesAction: () -> Unit = EmptyPrimaryAction,
            yesListenerClosed: Boolean = true,
            noText: String = host.getHostContext()?.getString(R.string.btn_cancel) ?: "",
            noAction: () -> Unit = EmptySecondaryAction,
            isEnableListener: Boolean = false,
            dismissOnNoAction: Boolean = true,
            cancelable: Boolean = true,
            exitOnBack: Boolean = false,
            title: String = host.getHostContext()?.getString(R.string.txt_confirmation) ?: "",
            dimAmount: Float = 0f,
            isShowBtn: Boolean = true
        ) {
            host.showConfirmation(
                message,
                yesText,
                yesAction,
                yesListenerClosed,
                noText,
                noAction,
                isEnableListener,
                dismissOnNoAction,
                cancelable,
                exitOnBack,
                title,
                dimAmount,
                isShowBtn
            )
        }

        /**
         * Builds and shows the confirmation dialog; the two click paths for No behave the same,
         * and only isShowBtn hides them.
         */
        fun showConfirmationDialog(
             host: DialogHost,
            message: String,
            yesText: String,
            yesAction: () -> Unit,
            yesListenerClosed: Boolean,
            noText: String,
            noAction: () -> Unit,
            isEnableListener: Boolean,
            dismissOnNoAction: Boolean,
            cancelable: Boolean,
            exitOnBack: Boolean,
            title: String,
            dimAmount: Float,
            isShowBtn: Boolean
        ) {
            // Throws if the context is null or not an Activity; returns without showing anything
            // when the activity is finishing, so no dialog is attached to a window that is going
            // away.
            val activity = host.getHostContext() as Activity
            if (activity.isFinishing) return
            val dialog = Dialog(host.getHostContext()!!)
            // Android requires window features to be requested before setContentView, so this
            // order must stay.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.confirmation_dialog)
            // Layout sizes are applied after the content is set: full width, height wrapped to the
            // content.
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The background dim amount, from 0 to 1. The default 0 leaves the
            // background undimmed.
            dialog.window!!.setDimAmount(dimAmount)
            if (exitOnBack) {
                // The listener returns true for every key, so all keys are consumed; back
                // dismisses the dialog and finishes the activity instead of just cancelling.
                dialog.setOnKeyListener { dialogInterface, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss()
                        (host.getHostContext() as Activity).finish()
                    }
                    true
                }
            }
            val messageTV = dialog.findViewById<TextView>(R.id.tv_message)
            messageTV.text = message

            val txtTitle = dialog.findViewById<TextView>(R.id.tv_title)
            txtTitle.text = title

            val positiveButton = dialog.findViewById<RoundedButton>(R.id.btn_positive)
            // With yesListenerClosed false the dialog stays open after Yes, and yesAction must
            // close it if needed.
            positiveButton.setOnClickListener { view ->
                if (yesListenerClosed) {
                    dialog.dismiss()
                }
                yesAction()
            }
            positiveButton.text = yesText

            val negativeText = dialog.findViewById<TextView>(R.id.btn_negative)
            // The No text and the close icon share one rule: dismiss if dismissOnNoAction, then
            // run noAction.
            negativeText.setOnClickListener { v ->
                if (dismissOnNoAction) {
                    dialog.dismiss()
                }
                noAction()
            }
            negativeText.text = noText
            // When isShowBtn is false only the positive button remains, so the dialog can then be
            // left through Yes, back or cancel only.
            negativeText.setVisibleIf(isShowBtn)

            val closeIV = dialog.findViewById<ImageView>(R.id.iv_close)
            closeIV.setOnClickListener { v ->
                if (dismissOnNoAction) {
                    dialog.dismiss()
                }

                noAction()
            }
            closeIV.setVisibleIf(isShowBtn)

            // With cancelable false, back presses and outside touches no longer cancel the dialog;
            // when exitOnBack is set, the key listener handles back first.
            dialog.setCancelable(cancelable)
            dialog.show()
        }

        /**
         * Forwards to the host with defaults: no-op options, cancelable and no dim.
         */
        fun showCutoutChooser(
            host: DialogHost,
            option1Text: String,
            option1Action: () -> Unit = EmptyOption1Action,
            option2Text: String,
            option2Action: () -> Unit = EmptyOption2Action,
            isEnableListener: Boolean = false,
            cancelable: Boolean = true,
            dimAmount: Float = 0f,
            isShowAds: Boolean = true
        ) {
            host.showCutoutChooser(
                option1Text,
                option1Action,
                option2Text,
                option2Action,
                isEnableListener,
                cancelable,
                dimAmount,
                isShowAds
            )
        }

        /**
         * Each option dismisses the dialog before running its action, so the action runs with the
         * chooser already closed.
         */
        private fun onOption1Clicked( dialog: Dialog, option1Action: () -> Unit, view: View) {
            dialog.dismiss()
            option1Action.invoke()
        }

        private fun onOption2Clicked(dialog: Dialog, option2Action: () -> Unit, view: View) {
            dialog.dismiss()
            option2Action.invoke()
        }

        /**
         * Closing runs no option action.
         */
        private fun onCloseCutoutClicked(dialog: Dialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Installed on every chooser, so back always dismisses and finishes the host activity;
         * returning true for every key consumes it, so setCancelable never gets to handle back
         * here.
         */
        private fun onCutoutKey(
            dialog: Dialog,
            host: DialogHost,
            dialogInterface: DialogInterface,
            keyCode: Int,
            event: KeyEvent
        ): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                val activity = host.getHostContext() as Activity
                activity.finish()
            }
            return true
        }

        object EmptyOption1Action : () -> Unit {
            override fun invoke() {
                // No-op
            }
        }

        object EmptyOption2Action : () -> Unit {
            override fun invoke() {
                // No-op
            }
        }

        /**
         * Same guard and window setup as the confirmation dialog, but with the cutout layout and
         * an unconditional back-to-finish key handler.
         */
        fun showCutoutChooserDialog(
            host: DialogHost,
            option1Text: String,
            option1Action: () -> Unit,
            option2Text: String,
            option2Action: () -> Unit,
            isEnableListener: Boolean,
            cancelable: Boolean,
            dimAmount: Float,
            isShowAds: Boolean
        ) {
            val activity = host.getHostContext() as Activity
            if (activity.isFinishing) return

            val dialog = Dialog(host.getHostContext()!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.cutout_choose_dialog)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setDimAmount(dimAmount)
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, keyCode, event ->
                return@OnKeyListener onCutoutKey(dialog, host, dialogInterface, keyCode, event)
            })

            val option1Btn = dialog.findViewById<RoundedButton>(R.id.btn_option_1)
            option1Btn.setOnClickListener { view: View ->
                onOption1Clicked(
                    dialog,
                    option1Action,
                    view
                )
            }
            option1Btn.text = option1Text

            val option2Btn = dialog.findViewById<RoundedButton>(R.id.btn_option_2)
            option2Btn.setOnClickListener { view: View ->
                onOption2Clicked(
                    dialog,
                    option2Action,
                    view
                )
            }
            option2Btn.text = option2Text

            val closeIV = dialog.findViewById<ImageView>(R.id.iv_close)
            closeIV.setOnClickListener { view: View ->
                onCloseCutoutClicked(
                    dialog,
                    view
                )
            }

            // Cancelable here affects outside touches, since the key listener already consumes
            // back.
            dialog.setCancelable(cancelable)
            dialog.show()
        }
    }

}
