package com.obvador.familyphoto.base

/**
 * The measured size of an editor's canvas, posted on the view model's filterState.
 */
class ViewSizeState(val width: Int, val height: Int) : SealedPageBase()
