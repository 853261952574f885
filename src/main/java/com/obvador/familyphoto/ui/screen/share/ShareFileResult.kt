package com.obvador.familyphoto.ui.screen.share

import java.io.File

/**
 * Share state holding the file to share, its MIME type and a title.
 */
class ShareFileResult(val title: String?, val file: File?, val mimeType: String?) : ShareViewState()
