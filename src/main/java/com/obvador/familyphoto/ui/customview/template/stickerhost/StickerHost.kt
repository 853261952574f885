/*
 * Builds sticker views from bitmaps, sizes each one to a host container's current height, adds it
 * to that container, and attaches an edit listener that reports back through caller-supplied
 * lambdas. Implementers supply only the three FrameLayout containers. createStickerByScreenType
 * chooses a container by ScreenType, while createImageSticker and addTextSticker always use
 * templateView. In each method the height is set before the view is added, and the listener is
 * attached after it is added. Exceptions thrown during setup are caught and printed rather than
 * passed to the caller.
 */
package com.obvador.familyphoto.ui.customview.template.stickerhost

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.`object`.model.MatrixModel
import com.obvador.familyphoto.ui.customview.EditableImageView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.sticker.AdjustmentStickerView
import com.obvador.familyphoto.ui.screen.frame.listener.view.TextEditListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType

interface StickerHost {
    val templateView: FrameLayout?
    val stickerView: FrameLayout?
    val styleView: FrameLayout?

    fun createStickerByScreenType(
        context: Context?,
        bitmap: Bitmap,
        setSelected: (StickerViewEdit) -> Unit,
        deleteSticker: (StickerViewEdit) -> Unit,
        screenType: ScreenType
    ): StickerViewEdit? {
        // Decide which parent to use based on the screen type.
        val parent: FrameLayout? = when (screenType) {
            // FREESTYLE and FRAME map to templateView, CUTOUTSTYLE maps to styleView, and every
            // other ScreenType maps to stickerView. If the chosen container is null, the sticker
            // is still built with height 0 and is never attached.
            ScreenType.FREESTYLE, ScreenType.FRAME ->
                templateView          // free-style uses template view

            ScreenType.CUTOUTSTYLE ->
                styleView                // cut-out style uses style view

            else ->
                stickerView                  // default host sticker view
        }

        val editableView = StickerViewEdit(context)
        try {
            // Falls back to 0f when there is no parent, and a parent that has not been laid out
            // yet also reports height 0.
            val h = parent?.height?.toFloat() ?: 0f
            // Set the height of the sticker view.
            editableView.setHeight(h)

            // Attach the bitmap + screen type to the sticker view.
            editableView.setBitmapForScreenType(bitmap, screenType)

            // Add the sticker view to the parent view.
            parent?.addView(editableView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            // Select the sticker view.
            if (screenType == ScreenType.CUTOUTSTYLE) {
                // Cut-out stickers skip the setInEdit(false) call that the other types get.
                setSelected(editableView) // select right away
            } else {
                editableView.setInEdit(false)     // turn off edit UI
            }

            // Set the operation listener for the sticker view.
            editableView.operationListener = object : EditableImageView.ImageEditListener {
                override fun onUpdate(view: EditableImageView?) {
                    setSelected(editableView)
                }

                override fun onRemove(view: EditableImageView?) {}

                override fun onCancel() {
                    // Every screen type removes the view from its parent here.
                    parent?.removeView(editableView)
                    // Only non-cut-out stickers notify the caller through deleteSticker, so
                    // cancelling a cut-out sticker is not reported back.
                    if (screenType != ScreenType.CUTOUTSTYLE) {
                        deleteSticker(editableView) // call the delete sticker function
                    }
                }

                override fun onEdit(view: EditableImageView?) {}
            }

        } catch (e: Exception) {            // capture any exception
            // Errors are swallowed and execution continues to the return, so the caller can
            // receive a view that was never added or never given a listener.
            e.printStackTrace()             // print the exception
        }

        return editableView
    }

    fun createImageSticker(
        context: Context?,
        bitmap: Bitmap,
        tag: Int,
        setSelected: (Int, StickerViewEdit) -> Unit,
        deleteSticker: (Int, StickerViewEdit) -> Unit,
        matrixModel: MatrixModel,
        callback: TextEditListener
    ): AdjustmentStickerView? {
        val editableView = AdjustmentStickerView(context)
        // Unlike createStickerByScreenType, this returns null when any setup step throws. A
        // non-null result therefore means the view was added, wired and set out of edit mode.
        return try {
            editableView.setBitmapWithMatrix(bitmap, matrixModel)
            editableView.setHeight(templateView?.height?.toFloat() ?: 0f)
            templateView?.addView(
                editableView,
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            editableView.operationListener = object : EditableImageView.ImageEditListener {
                override fun onUpdate(view: EditableImageView?) {
                    // The tag is passed back unchanged, so the caller can tell which sticker a
                    // callback belongs to.
                    setSelected(tag, editableView)
                }

                override fun onRemove(view: EditableImageView?) {}

                override fun onCancel() {
                    // The view is not removed from templateView here; deleteSticker is called with
                    // the tag instead.
                    deleteSticker(tag, editableView)
                }

                override fun onEdit(view: EditableImageView?) {}
            }
            editableView.setInEdit(false)
            editableView
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun addTextSticker(
        context: Context?,
        bitmap: Bitmap,
        textItem: TextItem,
        setSelected: (StickerViewEdit) -> Unit,
        callback: TextEditListener
    ) {
        val editableView = StickerViewEdit(context)
        try {
            editableView.setScaleSize(3)
            editableView.setBitmap(bitmap)
            editableView.textItem = textItem

            val parent = templateView
            editableView.setHeight(parent?.height?.toFloat() ?: 0f)
            templateView?.addView(
                editableView,
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // Selection happens before the listener is attached, so this first call does not come
            // from the listener.
            setSelected(editableView)
            editableView.operationListener = object : EditableImageView.ImageEditListener {
                override fun onUpdate(view: EditableImageView?) {
                    setSelected(editableView)
                    // Each update reports the sticker's current textItem through the callback.
                    callback.onTextAdded(editableView.textItem)
                }

                override fun onRemove(view: EditableImageView?) {}

                override fun onCancel() {
                    // Cancelling removes the text sticker without calling setSelected or the
                    // callback.
                    templateView?.removeView(editableView)
                }

                override fun onEdit(view: EditableImageView?) {
                    // The cast throws for a null view or any non-StickerViewEdit type. Because the
                    // listener runs after setup, the surrounding try does not catch it.
                    val edited = view as StickerViewEdit
                    setSelected(editableView)
                    callback.onEditText(edited.textItem)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
