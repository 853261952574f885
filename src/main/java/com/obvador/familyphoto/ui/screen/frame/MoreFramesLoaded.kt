/*
 * A frame state that exposes a list of MoreFrame entries as a public read-only property.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.data.remote.response.MoreFrame

class MoreFramesLoaded(val moreFrame: List<MoreFrame>) : FrameState()
