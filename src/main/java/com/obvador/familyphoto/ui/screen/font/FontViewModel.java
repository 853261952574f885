/*
 * View model for the font screen, with only inherited PhotoEditViewModel behaviour.
 */
package com.obvador.familyphoto.ui.screen.font;

import com.obvador.familyphoto.base.PhotoEditViewModel;

public final class FontViewModel extends PhotoEditViewModel {
}
