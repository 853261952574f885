/*
 * Picker state holding the cutout frames loaded from assets.
 */
package com.obvador.familyphoto.ui.screen.cutout.cuoutpicker

import com.obvador.familyphoto.data.remote.response.MoreFrame

class FrameListState(val frames: List<MoreFrame>) : PickerState()
