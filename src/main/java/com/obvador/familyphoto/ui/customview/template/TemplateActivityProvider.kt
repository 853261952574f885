package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel

/**
 * lấy viewmodel của activity
 */
internal fun TVFreeStyle.getActivityViewModel(): PhotoEditViewModel = tlActivity.getViewModel()
