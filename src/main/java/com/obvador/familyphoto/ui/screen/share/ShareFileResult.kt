package com.obvador.familyphoto.ui.screen.share

import java.io.File

/**
 * Share state holding the saved picture's folder (as a path and as a File) and its file name.
 */
class ShareFileResult(val folderPath: String?, val folder: File?, val fileName: String?) : ShareViewState()
