/*
 * One call per tap; the day header and the file path both arrive as plain strings.
 */
package com.obvador.familyphoto.ui.callback

/** A tap on a saved creation in the album grid: its day header text and its file path. */
interface AlbumPreviewCallback {
    fun openImagePreview(date: String, path: String)
}
