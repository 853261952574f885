/*
 * Three separate calls: only onCategorySelected carries data, a CategorySticker, while the "more"
 * cell and closing carry none.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.remote.response.CategorySticker

/** The sticker category strip: a category, the "more" cell (a gallery photo), or close. */
interface CategoryListener {
    fun onCategorySelected(categorySticker: CategorySticker)
    fun onMoreClicked()
    fun onDismiss()
}
