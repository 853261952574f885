/*
 * A frame action that carries a nullable CacheImageModel and an EffectType, both exposed as
 * read-only properties.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel

class EditorSelection(
    val editorObject: CacheImageModel?,
    val editorType: EffectType
) : FrameAction()
