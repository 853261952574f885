package com.obvador.familyphoto.ui.screen.splash

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.pref.PrefHelper
import com.obvador.familyphoto.source.repository.CategoryRepository
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.source.repository.StickerRepository

/** Registered with Koin for a splash screen that this app does not have; it holds its dependencies only. */
class SplashViewModel(
    val frameRepository: FrameRepository,
    val categoryRepository: CategoryRepository,
    val stickerRepository: StickerRepository,
    val prefHelper: PrefHelper
) : PhotoEditViewModel()
