/*
 * View model for the frame picker, with only inherited PhotoEditViewModel behaviour.
 */
package com.obvador.familyphoto.ui.screen.framepicker;

import com.obvador.familyphoto.base.PhotoEditViewModel;

public final class FramePickerViewModel extends PhotoEditViewModel {
}
