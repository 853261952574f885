package com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust

import com.obvador.familyphoto.base.PhotoEditViewModel

/** The tint panel's view model: the panel uses only the shared editor state. */
class AdjustTintViewModel : PhotoEditViewModel()
