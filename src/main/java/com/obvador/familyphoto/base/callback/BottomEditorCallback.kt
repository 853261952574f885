package com.obvador.familyphoto.base.callback

import com.library.photo.frame.collage.model.BackgroundResource

/**
 * What the background panels (BackgroundFragment and its colour, texture and blur sub-panels) tell
 * the editor that hosts them.
 */
interface BottomEditorCallback {
    /** Blur panel: photo uri blurred at level (1..25), its index in the list; added: photos were added from the gallery. */
    fun onBlurChanged(uri: String?, level: Int, index: Int, added: Boolean)

    /** Blur panel: pick another photo from the gallery (the host answers with BottomLayoutBgBlurFragment.selectImage). */
    fun onOpenGallery()

    /** A colour or texture was picked; null means a plain white background. */
    fun onBackgroundSelected(res: BackgroundResource?)

    /** A texture is being previewed. */
    fun onBackgroundPreview(res: BackgroundResource)

    /** A panel was closed with Done; changed tells whether a background was applied. */
    fun onBackgroundChanged(changed: Boolean, type: BackgroundType)

    /** A panel was closed without Done. */
    fun onEditorAction(action: BottomEditorAction)

    /** Blur panel closed with Done: the selected photo's position and the blur level. */
    fun onApplyBlur(position: Int, level: Int)
}

/** Which background panel was closed without Done. */
enum class BottomEditorAction { BACKGROUND, BLURBACKGROUND, MAINBAACKGROUND }

/** Which background panel reported its result. */
enum class BackgroundType { BACKGROUND, COLOR, COMMON }
