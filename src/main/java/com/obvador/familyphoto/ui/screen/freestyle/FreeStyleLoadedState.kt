/*
 * Holds the decoded source bitmaps together with the layout matrices that position them.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import android.graphics.Bitmap
import com.obvador.familyphoto.data.model.`object`.model.MatrixModel

class FreeStyleLoadedState(
    val listBitmapSrc: List<Bitmap>,
    val listMatrixModel: List<MatrixModel>
) : FreeStyleState()
