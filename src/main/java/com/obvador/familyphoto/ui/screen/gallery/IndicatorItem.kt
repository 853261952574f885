/*
 * Holds one optional thumbnail path for a gallery indicator row.
 */
package com.obvador.familyphoto.ui.screen.gallery

import com.obvador.familyphoto.data.remote.response.BaseResponse

data class IndicatorItem(
  val imgUrlThumbnail: String? = null
) : BaseResponse()
