/*
 * Base fragment that inflates its layout through data binding and then hands setup to subclasses,
 * which supply the layout resource and two hooks. Once the view exists, the binding is tied to the
 * view lifecycle and flushed, then initData runs before initView.
 */
package com.obvador.familyphoto.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

@Suppress("UNCHECKED_CAST")
abstract class BaseBindingFragment<ViewBinding : ViewDataBinding> : Fragment() {

    lateinit var binding: ViewBinding

    private var loadingDialog: AlertDialog? = null
    private var messageDialog: AlertDialog? = null

    @get:LayoutRes
    abstract val layoutId: Int

    protected abstract fun initView()

    protected abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself;
        // binding is only set from here on, and reading it earlier throws.
        binding = DataBindingUtil.inflate(
            inflater, layoutId, container, false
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
        // A clickable root consumes touches, so they do not reach views behind this fragment.
        binding.root.isClickable = true
        binding.lifecycleOwner = viewLifecycleOwner
        binding.executePendingBindings()
        initData()
        initView()
    }
}
