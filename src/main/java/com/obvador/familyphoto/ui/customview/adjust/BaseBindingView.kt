/*
 * Abstract FrameLayout base for views that implement Defaults and whose content is a data-binding
 * layout chosen by the subclass through getLayoutRes.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obvador.familyphoto.ui.customview.adjust.defaults.Defaults

abstract class BaseBindingView<T, ViewBinding : ViewDataBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Defaults {
    abstract fun getMHandler(): Handler?

    val controlsContainer: ViewDataBinding by lazy {
        DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context), getLayoutRes(), this, false
        )
    }

    protected abstract fun getLayoutRes(): Int

}
