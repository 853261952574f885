package com.obvador.familyphoto.ui.screen.album

import com.obvador.familyphoto.base.PhotoEditViewModel

/** The full-screen preview's view model: the screen uses only the shared editor state. */
class ImagePreviewViewModel : PhotoEditViewModel()
