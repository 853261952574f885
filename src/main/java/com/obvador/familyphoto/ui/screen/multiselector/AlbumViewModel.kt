package com.obvador.familyphoto.ui.screen.multiselector

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.AlbumItem
import com.obvador.familyphoto.utils.GalleryAlbumLoader

class AlbumViewModel : PhotoEditViewModel() {
    val albums = MutableLiveData<List<AlbumItem>>()

    val albumPaths = MutableLiveData<List<String>>()

    // Load Gallery Absolute Album List
    fun fetchAlbums(context: Context) {
        // The load runs on a plain background thread, so results go out through postValue rather
        // than setValue.
        Thread { loadAlbums(this, context) }.start()
    }

    // The album asked for last; only its load may set albumPaths.
    private var requestedAlbumId: String? = null

    // Load Gallery Absolute Album Photos
    fun fetchAlbumPhotos(context: Context, albumId: String) {
        // Each call starts a new thread. When calls overlap, a load that finishes after a later
        // album was asked for is dropped, so albumPaths always holds the last album's photos.
        synchronized(this) { requestedAlbumId = albumId }
        Thread { loadAlbumPhotos(this, context, albumId) }.start()
    }

    private fun loadAlbums(viewModel: AlbumViewModel, mContext: Context) {
        // Paths passed to the callback are posted to albumPaths. albums is posted only after
        // loadAlbums returns.
        val albumItems = GalleryAlbumLoader.loadAlbums(mContext) {
            albumPaths -> viewModel.albumPaths.postValue(albumPaths)
        }
        viewModel.albums.postValue(albumItems)
    }

    private fun loadAlbumPhotos(viewModel: AlbumViewModel, mContext: Context, albumId: String) {
        val albumPath = GalleryAlbumLoader.loadAlbumImagePaths(mContext, albumId)
        synchronized(viewModel) {
            if (albumId == viewModel.requestedAlbumId) viewModel.albumPaths.postValue(albumPath)
        }
    }
}
