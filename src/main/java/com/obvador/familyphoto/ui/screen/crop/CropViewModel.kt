package com.obvador.familyphoto.ui.screen.crop

import com.obvador.familyphoto.base.PhotoEditViewModel

/** The crop screen's view model: the screen uses only the shared editor state. */
class CropViewModel : PhotoEditViewModel()
