/*
 * Routes edit events from the frame editor into a TVFrame: a factory hands out TemplateCallback
 * instances that each wrap the same frame and turn listener calls into changes to the frame's
 * fields, its view model config, its container view and its bitmap manager. Filter, blend, flip
 * and adjust work is started inside the view model's launchSafely, while toasts, fragments and
 * shared-bitmap cleanup run directly in the listener call. Swap mode relies on onUpdate having
 * stored numberSlot and exchange1 first.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import android.widget.Toast
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.frame.FrameRes
import com.obvador.familyphoto.ui.customview.template.range.AdjustableView
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.screen.frame.FrameViewModel
import com.obvador.familyphoto.ui.screen.frame.LoadingFrameState
import com.obvador.familyphoto.ui.screen.frame.listener.view.ItemEditListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.font.TextFragment
import com.obvador.familyphoto.utils.dispatchState
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.FilterItem
import app.bitmap.util.BitmapLoader
import app.bitmap.util.BitmapUtils
import lib.toast.util.ToastUtils

/**
 * Acts as a function object, so each invocation yields a fresh TemplateCallback bound to this
 * frame.
 */
internal class CallbackFactory(private val frame: TVFrame) : () -> CallbackFactory.TemplateCallback {

    override fun invoke(): TemplateCallback = TemplateCallback(frame)

    class TemplateCallback(private val f: TVFrame) : ItemEditListener {

        override fun onTextAdded(item: TextItem) {
            f.textItem = item
            f.viewModel.dispatchState(LoadingFrameState())
        }

        override fun onDeselect() {
            // Leaving the selection also turns off any swap mode started in onUpdate.
            f.imgExchanger = false
            f.callbackFrame?.onReset()
        }

        override fun onNewText() {
            val textFrag = TextFragment()
            textFrag.textCallback = f.textCallback
            f.tlActivity.addFragment(textFrag, TextFragment.tag, true, BaseActivity.TransitionType.NONE)
        }

        override fun onUpdate() {
            val frameVM = f.viewModel as FrameViewModel
            // Swapping needs more than one slot: an index of 0 or 1 shows the invalid-swap toast
            // and leaves swap mode off, while e.g. index 3 shows the info toast, turns
            // imgExchanger on and records the current slot (0 if there is no container) as the
            // first side of the swap.
            f.numberSlot = frameVM.getSelectedIndex()
            if (f.numberSlot <= 1) {
                ToastUtils.makeText(f.context, f.resources.getString(R.string.title_sub_swap_invalid), Toast.LENGTH_SHORT).show()
                return
            }
            ToastUtils.makeText(f.context, f.resources.getString(R.string.title_sub_swap_info), Toast.LENGTH_SHORT).show()
            f.imgExchanger = true
            f.exchange1 = f.clFrame?.indexCurrent ?: 0
        }

        override fun onFilterUpdated(preview: Boolean, filterItem: FilterItem) {
            with(f.viewModel) {
                config.filter = filterItem
                // Choosing a filter drops any blend, so the two are not kept together; the
                // pipeline then runs in launchSafely with this callback passed along.
                config.blend = null
                launchSafely { FilterPipeline(f, preview, this, this@TemplateCallback)() }
            }
        }

        override fun onBlendUpdated(preview: Boolean, blendItem: BlendItem) {
            with(f.viewModel) {
                config.blend = blendItem
                launchSafely { BlendPipeline(f, preview, this, this@TemplateCallback)() }
            }
        }

        override fun onLayerUpdated(preview: Boolean, editorType: EffectType) {
            // FILTER clears the stored filter before reprocessing the frames, BLEND reloads them
            // with config left as it is, and other effect types are ignored.
            when (editorType) {
                EffectType.FILTER -> with(f.viewModel) {
                    config.filter = null
                    launchSafely { f.processFramesCoroutine(preview, this, this@TemplateCallback) }
                }
                EffectType.BLEND -> with(f.viewModel) {
                    launchSafely { f.loadFramesCoroutine(preview, this, this@TemplateCallback) }
                }
                else -> Unit
            }
        }

        override fun onNameChanged(imagePath: String) {
            // 365 scaled by screen density gives the target pixel size, e.g. 730 at density 2.0;
            // it is combined with numberSlot, last set by onUpdate, to pick the sample size for
            // the thumbnail load.
            val size = (365 * f.context.resources.displayMetrics.density).toInt()
            val sample = BitmapUtils.getSizeForRatio(size, f.numberSlot)
            BitmapLoader.load(f.tlActivity, sample, imagePath, ThumbnailBitmapCallback(f))
        }

        override fun onPathChanged(path: String) {
            val size = (365 * f.context.resources.displayMetrics.density).toInt()
            val sample = BitmapUtils.getSizeForRatio(size, f.numberSlot)
            // Same sizing as onNameChanged, but the result goes to FrameBitmapCallback instead of
            // the thumbnail callback.
            BitmapLoader.load(f.tlActivity, sample, path, FrameBitmapCallback(f))
        }

        // Returns a mutable copy of the mask views, or an empty list when there is no container.
        override fun getTemplates(): List<AdjustableView> = f.clFrame?.getMaskAdjustAbleAll()?.toMutableList() ?: mutableListOf()

        override fun onStart() {
            f.startEdit()
        }

        override fun onRelease() {
            // The shared bitmaps live on BaseTemplateView rather than on this frame, so each is
            // recycled and then nulled to keep any later reader from touching a recycled bitmap.
            BaseTemplateView.sharedBackgroundBitmap?.recycle()
            BaseTemplateView.sharedBackgroundBitmap = null
            BaseTemplateView.sharedOverlayBitmap?.recycle()
            BaseTemplateView.sharedOverlayBitmap = null
            f.bitmapManager.clearAll()
            f.clFrame?.removeAllViews()
            f.img_fg?.setImageBitmap(null)
            f.getFramesViewProcess()?.release()
        }

        override fun onEditText(item: TextItem) {
            val textFrag = TextFragment.newInstance(item)
            textFrag.textCallback = f.textCallback
            f.tlActivity.addFragment(textFrag, TextFragment.tag, true, BaseActivity.TransitionType.NONE)
        }

        override fun onImageChanged(bitmap: Bitmap) {
            f.createStickerByScreenType(f.tlActivity, bitmap, SetCurrentEditRef(f), DeleteStickerRef(f), ScreenType.FRAME)
        }

        override fun getCount(): Int = f.bitmapManager.countEdited()

        override fun onLayerChanged(layerRes: FrameRes, preview: Boolean) = f.applyTemplate(layerRes, preview)

        override fun onClear() {
            // Clears the model at the current slot, falling back to slot 0 when there is no
            // container, then notifies the frame callback.
            f.bitmapManager.clearModel(f.clFrame?.indexCurrent ?: 0)
            f.callbackFrame?.onClear()
        }

        fun updateBitmaps(bitmaps: List<Bitmap?>, isForAll: Boolean, bitmapEffect: BitmapEffect?) {
            // Only reads the current index for a filter edit; the bitmaps are applied below.
            for (bitmap in bitmaps) {
                if (!isForAll) {
                    when (bitmapEffect) {
                        BitmapEffect.FILTER -> f.clFrame?.indexCurrent
                        else -> Unit
                    }
                    break
                }
            }
            // Runs once the loop ends, whatever bitmapEffect was.
            f.clFrame?.applyBitmaps(bitmaps, isForAll)
        }

        override fun getTouchFrame(preview: Boolean): ImageViewTouchFrame? {
            return f.clFrame?.getMaskItemAt(preview)
        }

        override fun onZoomUpdated(percent: Float, type: TransformType) {
            when (type) {
                // Rotations and reset go straight to the frame callback with null as the second
                // argument, while horizontal and vertical flips compute a new result in a
                // coroutine; any other type is ignored.
                TransformType.ROTATE, TransformType.ROTATE90, TransformType.RESET ->
                    f.callbackFrame?.onImageZoomed(percent, null, type)
                TransformType.HORIZON, TransformType.VERTICAL -> with(f.viewModel) {
                    launchSafely { f.computeResultCoroutine(type, this) }
                }
                else -> Unit
            }
        }

        override fun onLockChanged(isOpen: Boolean) {
            with(f.viewModel) {
                // The lock state is handed to AdjustRunPipeline, which runs in launchSafely like
                // the filter and blend pipelines.
                launchSafely { AdjustRunPipeline(f, isOpen, this, this@TemplateCallback)() }
            }
        }

    }
}
