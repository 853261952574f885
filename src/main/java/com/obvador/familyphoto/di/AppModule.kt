/*
 * Registers each screen's ViewModel with Koin so screens can obtain them by type. defineModule is
 * passed as the declaration lambda in AppModules.kt, so it runs when that module is built. Each
 * viewModel block is a factory whose get() calls take constructor arguments from definitions held
 * elsewhere in the Koin graph.
 */
package com.obvador.familyphoto.di

import com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust.AdjustTintViewModel
import com.obvador.familyphoto.ui.screen.MainViewModel
import com.obvador.familyphoto.ui.screen.album.AlbumViewModel
import com.obvador.familyphoto.ui.screen.album.ImagePreviewViewModel
import com.obvador.familyphoto.ui.screen.autoscroll.HomeViewModel
import com.obvador.familyphoto.ui.screen.blurbg.BackgroundViewModel
import com.obvador.familyphoto.ui.screen.blurbg.CommonViewModel
import com.obvador.familyphoto.ui.screen.crop.CropViewModel
import com.obvador.familyphoto.ui.screen.cutout.CutoutViewModel
import com.obvador.familyphoto.ui.screen.cutout.choose.CutoutChooseViewModel
import com.obvador.familyphoto.ui.screen.cutout.cuoutpicker.FramePickerViewModel as CutoutPickerViewModel
import com.obvador.familyphoto.ui.screen.cutout.effect.CutoutEffectViewModel
import com.obvador.familyphoto.ui.screen.font.FontViewModel
import com.obvador.familyphoto.ui.screen.frame.FrameViewModel
import com.obvador.familyphoto.ui.screen.framepicker.FramePickerViewModel
import com.obvador.familyphoto.ui.screen.framepicker.favorite.FavoriteViewModel
import com.obvador.familyphoto.ui.screen.framepicker.listener.FramePickerViewModel as FrameListViewModel
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleViewModel
import com.obvador.familyphoto.ui.screen.multiselector.AlbumViewModel as MultiSelectorViewModel
import com.obvador.familyphoto.ui.screen.photoeditor.PhotoEditorViewModel
import com.obvador.familyphoto.ui.screen.photoeditor.mirror.PhotoMirrorViewModel
import com.obvador.familyphoto.ui.screen.photoeditor.photomix.PhotoMixViewModel
import com.obvador.familyphoto.ui.screen.share.ShareViewModel
import com.obvador.familyphoto.ui.screen.splash.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Holds no state; its only member is the declaration function handed to Koin's module builder.
 */
internal object AppModule {

    fun defineModule(module: Module) {
        // run makes the given module the receiver, so each viewModel call below adds its
        // definition to that module.
        module.run {
            // Each get() is resolved by the type of the matching constructor parameter when the
            // ViewModel is requested, so a missing definition fails then, not at startup.
            viewModel { SplashViewModel(get(), get(), get(),get()) }
            viewModel { HomeViewModel(get()) }
            viewModel { MainViewModel() }
            // MultiSelectorViewModel, FrameListViewModel and CutoutPickerViewModel are import
            // aliases for classes whose simple names clash with AlbumViewModel and
            // FramePickerViewModel; registration is by class, so they stay separate definitions.
            viewModel { MultiSelectorViewModel() }
            viewModel { ShareViewModel(get()) }
            viewModel { AlbumViewModel(get()) }
            viewModel { ImagePreviewViewModel() }
            viewModel { FontViewModel() }
            viewModel { FrameListViewModel(get()) }
            viewModel { FavoriteViewModel(get()) }
            viewModel { FramePickerViewModel() }
            viewModel { FrameViewModel(get(),get(),get(),get(),get()) }
            viewModel { AdjustTintViewModel() }
            viewModel { PhotoEditorViewModel(get(),get()) }
            viewModel { PhotoMixViewModel(get(),get()) }
            viewModel { PhotoMirrorViewModel(get(),get()) }
            viewModel { CommonViewModel() }
            viewModel { BackgroundViewModel() }
            viewModel { FreeStyleViewModel(get(),get(),get()) }
            viewModel { CropViewModel() }

            // The cutout ViewModels follow the same rule: each get() needs a matching definition
            // in some loaded module.
            viewModel { CutoutChooseViewModel(get()) }
            viewModel { CutoutViewModel(get(),get()) }
            viewModel { CutoutEffectViewModel(get()) }
            viewModel { CutoutPickerViewModel(get()) }
        }
    }

}
