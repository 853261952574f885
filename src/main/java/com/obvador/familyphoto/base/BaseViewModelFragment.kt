/*
 * Base fragment that pairs a data-binding layout with a PhotoEditViewModel and acts as a
 * DialogHost. onCreateView inflates the binding, onViewCreated runs initData and initView and then
 * sets the view model as the binding's viewModel variable, and onActivityCreated observes the view
 * model's loading, message and server-event LiveData to drive a loading dialog and message
 * dialogs. Dialog requests are forwarded to the DialogHost defaults, and fragment changes go
 * through the activity's fragment manager.
 */
package com.obvador.familyphoto.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.obvador.familyphoto.BR
import com.obvador.familyphoto.R
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.utils.DialogHelper

@Suppress("UNCHECKED_CAST")
abstract class BaseViewModelFragment<ViewBinding : ViewDataBinding, ViewModel : PhotoEditViewModel>() : Fragment(),
    DialogHost {

    lateinit var binding: ViewBinding

    private var loadingDialog: AlertDialog? = null
    private var messageDialog: AlertDialog? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract val viewModel: ViewModel

    protected abstract fun initView()

    protected abstract fun initData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.apply {
            // Every observer here uses viewLifecycleOwner, so each is removed when the view is
            // destroyed.
            preparing.observe(viewLifecycleOwner) { isLoading -> setLoading(isLoading == true) }
            message.observe(viewLifecycleOwner) {
                // Any message ends the preparing state first, even a blank one, which is then not
                // shown.
                stopPreparing()
                if (!it.isNullOrBlank()) {
                    showMessage(it)
                }
            }
            noNetworkEvent.observe(viewLifecycleOwner) {
            }
            timeoutEvent.observe(viewLifecycleOwner) {
                showMessage(getString(R.string.connect_timeout))
            }
            retryEvent.observe(viewLifecycleOwner) {
                showMessage(getString(R.string.force_update_app))
            }
            closeEvent.observe(viewLifecycleOwner) {
                showMessage(getString(R.string.server_maintain_message))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(
            inflater, getLayoutId(), container, false
        )
        return binding.root
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        messageDialog?.dismiss()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData and initView run before the view model is set on the binding, and
        // executePendingBindings then evaluates the binding expressions right away instead of on
        // the next frame.
        initData()
        initView()
        binding.setVariable(BR.viewModel, viewModel)
        binding.root.isClickable = true
        binding.lifecycleOwner = viewLifecycleOwner
        binding.executePendingBindings()
    }

    override fun getHostContext(): Context =
        activity ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity");

    fun setCallback(callback: DialogHost.NavigationCallback) {
        DialogHost.DialogHostDefaults.showInterstitialAd(this, callback);
    }

    override fun showConfirmation(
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
        // Every argument is forwarded unchanged, with this fragment as the host.
        DialogHost.DialogHostDefaults.showConfirmationDialog(
            this,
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

    override fun showCutoutChooser(
        option1Text: String,
        option1Action: () -> Unit,
        option2Text: String,
        option2Action: () -> Unit,
        isEnableListener: Boolean,
        cancelable: Boolean,
        dimAmount: Float,
        isShowAds: Boolean
    ) {
        DialogHost.DialogHostDefaults.showCutoutChooserDialog(
            this,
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


    fun addBottomFragment(
        fragment: Fragment,
        tag: String?,
        addToBackStack: Boolean,
        transition: Int
    ) {

        // If the fragment has no activity, the null checks skip the transaction and nothing is
        // added.
        activity?.supportFragmentManager?.beginTransaction()
            ?.add(R.id.container_bottom_fragment, fragment, tag)
            ?.let { commitTransaction(it, addToBackStack, transition) }
    }

    private fun commitTransaction(transaction: FragmentTransaction, addToBackStack: Boolean, transition: Int) {
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        // Passing -1 leaves the transaction without a transition.
        if (transition != -1) {
            transaction.setTransition(transition)
        }
        // commit schedules the transaction rather than running it at once; back stack entries are
        // added without a name.
        transaction.commit()
    }

    fun showMessage(message: String) {
        // Only the latest dialog is kept in messageDialog, which onDestroy dismisses.
        messageDialog = DialogHelper.showMessageDialog(
            context,
            message = message,
            positiveButtonText = getString(R.string.ok)
        )
    }

    open fun setLoading(loading: Boolean) {
        if (loading) showLoading() else hideLoading()
    }

    fun hideLoading() {
        // Dismisses only a dialog that is showing; if none was ever created this does nothing.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    fun showLoading() {
        // The loading dialog is created once on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(context)
        }
        loadingDialog?.show()
    }


    open fun popBackStack() {
        activity?.supportFragmentManager?.popBackStack()
    }
}
