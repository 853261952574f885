/*
 * Base screen that inflates a data-bound layout, binds its view model, and turns the model's
 * preparing, exporting and saving flags into a touch-blocking loading overlay, a progress dialog
 * and an error dialog. Subclasses supply the layout, the view model, initViews and initData, which
 * run once onCreate has set up the binding, the loading view and the denied-permission dialog.
 * Permission requests go through requestPermission, which keeps one pending callback that
 * onRequestPermissionsResult answers or onStop drops. The denied dialog leads to app settings and
 * back into checkPermissions. It also hosts shared dialogs and adds fragments with optional slide
 * animations.
 */
package com.obvador.familyphoto.base

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.ads.AdView
import com.obvador.familyphoto.BR
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.utils.ActivityUtils
import com.obvador.familyphoto.utils.DialogHelper
import com.obvador.familyphoto.utils.OpenAppSystemSettingsContract
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * The view model is set on the layout variable BR.viewModel, so the layout must declare a variable
 * named viewModel of a compatible type.
 */
abstract class BaseActivity<ViewBinding : ViewDataBinding, ViewModel : PhotoEditViewModel> :
    AppCompatActivity(),
    CoroutineScope, DialogHost {

    /**
     * Assigned in onCreate before initViews runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: ViewBinding

    /**
     * Called twice in onCreate, so it should return the same instance each time or the binding and
     * the observers would see different models.
     */
    abstract fun getViewModel(): ViewModel

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so coroutines launched on this
     * activity run on the UI thread and one failing child does not cancel the others.
     */
    private val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Overlay from ActivityUtils; it is attached to R.id.container only when the layout has that
     * FrameLayout, but its visibility and the window touch flag are toggled either way.
     */
    lateinit var mLoadingDialog: View

    /**
     * The progress and error dialogs are created on first show and then reused.
     */
    private var progressDialog: AlertDialog? = null

    private var errorDialog: AlertDialog? = null

    var adView: AdView? = null

    /**
     * Completion of the one request in flight; each requestPermission call replaces it and onStop
     * clears it, so a result arriving after the activity stops reaches no one.
     */
    private var permissionCallback: ((Int) -> Unit)? = null

    /**
     * Pins font scale to 1 and sets scaledDensity equal to density, so sp sizes render like dp;
     * e.g. density 2.75 gives scaledDensity 2.75 whatever the system text size.
     */
    open fun applyFontScale(configuration: Configuration) {
        configuration.fontScale = 1f
        val metrics = resources.displayMetrics
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources.updateConfiguration(configuration, metrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // DataBindingUtil.setContentView both inflates and attaches the layout, so the binding
        // root is the content view.
        viewBinding = DataBindingUtil.setContentView(this, getLayoutId())
        viewBinding.setVariable(BR.viewModel, getViewModel())

        mLoadingDialog = ActivityUtils.getLoadingDialog(this)

        // The loading view is added to R.id.container if that view exists, then hidden until
        // preparing turns true.
        var view = (viewBinding.root as ViewGroup?)?.findViewById<FrameLayout>(R.id.container)
        view?.addView(mLoadingDialog)
        mLoadingDialog.setVisibility(View.GONE)
        // Settings opens the app settings screen, whose return triggers checkPermissions; close
        // calls finishAffinity, which finishes this activity and those below it in the same task.
        deniedPermissionsDialog =
            createDeniedPermissionsDialog(this) { openSetting ->
                if (openSetting) {
                    settingsLauncher.launch(1)
                } else {
                    finishAffinity()
                }
            }

        // Subclass hooks run after the binding and loading view exist but before the observers are
        // attached.
        initViews()
        initData()

        // Observers use this activity as lifecycle owner, so updates arrive only while it is at
        // least started; a null value counts as false.
        val viewModel = getViewModel()
        viewModel.preparing.observe(this) { observeLoading(it) }
        viewModel.exporting.observe(this) { observeProgress(it) }
        viewModel.saving.observe(this) { observeError(it) }
        applyFontScale(resources.configuration)
    }

    private var deniedPermissionsDialog: AlertDialog? = null

    override fun onDestroy() {
        // Dismissing here keeps a shown dialog from outliving the window it is attached to.
        deniedPermissionsDialog?.dismiss()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        permissionCallback = null
    }

    protected abstract fun initViews()
    protected abstract fun initData()

    /**
     * The returned dialog is not shown; both buttons dismiss it before calling back, true for
     * settings and false for close.
     */
    fun createDeniedPermissionsDialog(
        context: Context,
        callback: (openSetting: Boolean) -> Unit,
    ): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context)

        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_denied_permissions, null, false)
        alertDialogBuilder.setView(dialogView)

        val alertDialog = alertDialogBuilder.create()
        // A transparent window background lets the inflated layout supply its own shape.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val closeButton: AppCompatTextView =
            dialogView.findViewById(ViewIds.tvDeniedPermissionsClose)
        val settingsButton: AppCompatTextView =
            dialogView.findViewById(ViewIds.tvDeniedPermissionsSettings)

        closeButton.setOnClickListener {
            onCloseClicked(alertDialog, callback, it)
        }

        settingsButton.setOnClickListener {
            onSettingsClicked(alertDialog, callback, it)
        }

        return alertDialog
    }

    private fun onSettingsClicked(
        alertDialog: AlertDialog,
        callback: (openSetting: Boolean) -> Unit,
        view: View
    ) {
        alertDialog.dismiss()
        callback(true)
    }

    private fun onCloseClicked(
        alertDialog: AlertDialog,
        callback: (openSetting: Boolean) -> Unit,
        view: View
    ) {
        alertDialog.dismiss()
        callback(false)
    }

    fun findFragmentByTag(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    override fun getHostContext(): Context = this

    /**
     * Pass-through to the DialogHost defaults with this activity as host; the arguments keep the
     * interface order.
     */
    override fun showConfirmation(
        message: String, yesText: String, yesAction: () -> Unit, yesListenerClosed: Boolean,
        noText: String, noAction: () -> Unit, isEnableListener: Boolean, dismissOnNoAction: Boolean,
        cancelable: Boolean, exitOnBack: Boolean, title: String, dimAmount: Float, isShowBtn: Boolean
    ) = DialogHost.DialogHostDefaults.showConfirmationDialog(
        this, message, yesText, yesAction, yesListenerClosed, noText, noAction, isEnableListener,
        dismissOnNoAction, cancelable, exitOnBack, title, dimAmount, isShowBtn
    )

    override fun showCutoutChooser(
        option1Text: String, option1Action: () -> Unit, option2Text: String, option2Action: () -> Unit,
        isEnableListener: Boolean, cancelable: Boolean, dimAmount: Float, isShowAds: Boolean
    ) = DialogHost.DialogHostDefaults.showCutoutChooserDialog(
        this, option1Text, option1Action, option2Text, option2Action, isEnableListener, cancelable, dimAmount, isShowAds
    )

    /**
     * No-op by default; subclasses override it to recheck permissions after the user returns from
     * app settings.
     */
    open fun checkPermissions() {}

    /**
     * The result value is ignored; the recheck itself decides what changed.
     */
    private fun onSettingsResult(result: Int?) {
        checkPermissions()
    }

    /**
     * Sizes the dialog window to 85% of the visible frame width with wrap-content height, e.g. a
     * 1080 px frame gives 918 px; nothing happens when the dialog or its window is null.
     */
    fun Activity.setDialogWidth(alertDialog: AlertDialog?) {
        val displayRectangle = Rect()
        val window: Window = this.window
        window.decorView.getWindowVisibleDisplayFrame(displayRectangle)
        alertDialog?.window?.setLayout(
            (displayRectangle.width() * 0.85f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val settingsLauncher = registerForActivityResult(OpenAppSystemSettingsContract()) {
        onSettingsResult(it)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 matches the request code passed in requestPermission; other codes and cancelled
        // requests with empty arrays are ignored, and only the first permission is checked.
        if (requestCode == 100 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.permissionCallback?.invoke(1)
            } else {
                // After a denial, no rationale typically means the system will not prompt again,
                // so the settings dialog is shown and the callback is not called; otherwise the
                // caller gets 3.
                val preDenied =
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                if (preDenied) {
                    deniedPermissionsDialog?.show()
                    setDialogWidth(deniedPermissionsDialog)
                } else {
                    this.permissionCallback?.invoke(3)
                }
            }
        }
    }

    /**
     * Maps the only known type, 1, to the storage write permission; every other value maps to an
     * empty string.
     */
    fun Context.getPermissionName(permissionType: Int): String {
        return when (permissionType) {
            1 -> "android.permission.WRITE_EXTERNAL_STORAGE"
            else -> ""
        }
    }

    // result codes: 1 = granted, 2 = not granted, 3 = denied
    fun requestPermission(
        permissionType: Int,
        requestIfNeeded: Boolean,
        completion: (resultCode: Int) -> Unit
    ) {
        // Drops any earlier pending callback so an older caller is never answered for this
        // request.
        permissionCallback = null
        var resultCode = 2
        // Already granted answers 1 synchronously; not granted without requestIfNeeded answers 2;
        // otherwise the answer comes later from onRequestPermissionsResult.
        if (hasPermission(permissionType)) {
            resultCode = 1
        } else if (requestIfNeeded) {
            this.permissionCallback = completion
            ActivityCompat.requestPermissions(
                this,
                arrayOf(getPermissionName(permissionType)),
                100
            )
            return
        }

        completion.invoke(resultCode)
    }

    fun Context.hasPermission(permissionType: Int): Boolean {
        val status =
            ContextCompat.checkSelfPermission(this, getPermissionName(permissionType))
        return status == PackageManager.PERMISSION_GRANTED
    }

    private fun observeLoading(status: Boolean?) {
        val isLoading = status ?: false
        updateLoadingView(isLoading)
    }

    private fun observeProgress(status: Boolean?) {
        val isLoading = status ?: false
        updateProgressDialog(isLoading)
    }

    private fun observeError(status: Boolean?) {
        val isError = status ?: false
        updateErrorDialog(isError)
    }

    /**
     * This and the two update methods below are open so subclasses can replace how each flag is
     * shown; the defaults toggle the shared dialogs and loading view.
     */
    open fun updateProgressDialog(isLoading: Boolean) {
        if (isLoading) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    open fun updateLoadingView(isLoading: Boolean) {
        if (isLoading) {
            showLoadingView()
        } else {
            hideLoadingView()
        }
    }

    open fun updateErrorDialog(isError: Boolean) {
        if (isError) {
            showErrorDialog()
        } else {
            hideErrorDialog()
        }
    }
    /**
     * show on a dialog that is already showing just keeps it up.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(getHostContext())
        }
        progressDialog?.show()
    }

    fun showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = DialogHelper.createErrorDialog(getHostContext())
        }
        errorDialog?.show()
    }

    /**
     * Checking isShowing skips a dialog that was never created or is already dismissed.
     */
    fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    fun hideErrorDialog() {
        if (errorDialog?.isShowing == true) {
            errorDialog?.dismiss()
        }
    }

    fun showLoadingView() {
        mLoadingDialog.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while loading, so the user
        // cannot act on the screen underneath.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun hideLoadingView() {
        // The flag is cleared whenever showLoadingView set it, attached loading view or not.
        if (mLoadingDialog.visibility == View.VISIBLE) {
            mLoadingDialog.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    fun popFragment() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Adds into R.id.container_bottom_fragment without removing fragments already there.
     */
    fun addBottomFragment(
        fragment: Fragment,
        tag: String?,
        addToBackStack: Boolean,
        transitionFrom: TransitionType
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        applyTransitionAnimation(transaction, transitionFrom)
        transaction.add(R.id.container_bottom_fragment, fragment, tag)
        commitTransaction(transaction, addToBackStack)
    }

    fun addFragment(
        fragment: Fragment,
        tag: String?,
        addToBackStack: Boolean,
        transitionFrom: TransitionType
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        applyTransitionAnimation(transaction, transitionFrom)
        transaction.add(R.id.container, fragment, tag)
        commitTransaction(transaction, addToBackStack)
    }

    fun applyTransitionAnimation(
        fragmentTransaction: FragmentTransaction,
        transitionFrom: TransitionType
    ) {
        val enterTransition: Int
        val exitTransition: Int
        // NONE, LEFT and TOP return with no custom animations; RIGHT and BOTTOM use the same pair
        // for push and pop, so a popped fragment leaves toward the side it came from.
        when (transitionFrom) {
            TransitionType.NONE -> return
            TransitionType.RIGHT -> {
                enterTransition = R.anim.enter_from_right
                exitTransition = R.anim.exit_to_right
            }

            TransitionType.BOTTOM -> {
                enterTransition = R.anim.enter_from_bottom
                exitTransition = R.anim.exit_to_bottom
            }

            TransitionType.LEFT -> return
            TransitionType.TOP -> return
        }
        fragmentTransaction.setCustomAnimations(
            enterTransition,
            exitTransition,
            enterTransition,
            exitTransition
        )
    }

    /**
     * A null back-stack name lets popFragment undo the latest entry; commit is asynchronous and
     * throws IllegalStateException after the activity's state has been saved.
     */
    private fun commitTransaction(
        transaction: FragmentTransaction,
        addToBackStack: Boolean
    ) {
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    enum class TransitionType {
        RIGHT,
        BOTTOM,
        LEFT,
        TOP,
        NONE
    }

    companion object {
    }
}
