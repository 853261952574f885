/*
 * A frame state that takes a MoreFrame list as a plain constructor parameter and does not keep it
 * as a property.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.data.remote.response.MoreFrame

class MoreFramesPending(moreFrame: List<MoreFrame>) : FrameState()
