/*
 * Builds the gallery's album list from MediaStore images, leaving out GIFs, and loads the image
 * paths of one album. loadAlbums reads every image newest-first and makes one AlbumItem per bucket
 * ID. Each item keeps a running image count, and the newest image is its cover. Buckets named
 * Camera are kept apart: the one in DCIM/Camera becomes the selected top album, and other Camera
 * buckets follow it. The result starts with a blank AlbumItem, then camera albums, then the rest
 * sorted by name. Before returning, loadAlbums selects the entry at index 1 and passes that
 * album's paths from loadAlbumImagePaths to the callback.
 */
package com.obvador.familyphoto.utils

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.obvador.familyphoto.data.model.AlbumItem

import java.io.File

object GalleryAlbumLoader {
    /**
     * Absolute path of the public DCIM/Camera folder. A Camera bucket counts as the main camera
     * album only when its first image's parent folder equals this string exactly.
     * MediaUtils.createImageFile writes into the same folder.
     */
    val cameraDirPath = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath}${File.separator}Camera"

    /**
     * Case-insensitive, so "beach" sorts before "Family", and names that differ only in case
     * compare as equal.
     */
    private fun compareAlbumNames(o1: AlbumItem, o2: AlbumItem): Int {
        return o1.albumName.compareTo(o2.albumName, ignoreCase = true)
    }

    fun loadAlbums(context: Context, callback: (paths: List<String>) -> Unit): List<AlbumItem> {
        val albums = ArrayList<AlbumItem>()

        //==============================================================================================>> Load albums
        AlbumItem().let {
            var cameraAlbum: AlbumItem? = null
            val cameraAlbums = arrayListOf<AlbumItem>()
            val projections = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID)
            // Excludes rows whose MIME type equals the type MimeTypeMap gives for the "gif"
            // extension.
            val selectNotGif = MediaStore.Images.Media.MIME_TYPE + "!=?"
            val gif = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")
            // Newest modified first, so the first row seen for a bucket supplies that album's
            // cover imgUrl.
            val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
            // Holds bucket IDs already seen. add returns true only on first sight, which separates
            // creating an album from counting another image in it.
            val bucketIds = HashSet<String>()
            val resolver = context.contentResolver

            resolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selectNotGif, arrayOf(gif), sortOrder)?.use { cursor ->
                val bucketDisplayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val bucketIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                val dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

                while (cursor.moveToNext()) {
                    val bucketDisplayName = cursor.getString(bucketDisplayNameColumnIndex) ?: ""
                    val bucketId = cursor.getString(bucketIdColumnIndex)
                    val data = cursor.getString(dataColumnIndex)

                    if (bucketIds.add(bucketId)) {
                        val album = AlbumItem().also {
                            it.isSelected = false
                            it.imgUrl = data
                            it.albumId = bucketId
                            if (!TextUtils.isEmpty(bucketDisplayName)) {
                                it.albumName = bucketDisplayName
                            } else {
                                it.albumName = "No Name"
                            }
                            // The first image is counted at creation; every later row of the same
                            // bucket adds one, so a bucket with 3 images ends at 3.
                            it.count = 1
                        }

                        // Camera buckets are kept apart and placed at the top later
                        if (TextUtils.equals(bucketDisplayName, "Camera")) {
                            // Only a Camera bucket whose image sits directly in cameraDirPath
                            // becomes the main album, marked selected. Camera buckets elsewhere go
                            // to cameraAlbums.
                            if (TextUtils.equals(File(data).parent, cameraDirPath)){
                                cameraAlbum = album.apply {
                                    isSelected = true
                                }
                            } else {
                                cameraAlbums.add(album)
                            }
                            // Skips albums.add, so Camera buckets never enter the name-sorted part
                            // of the list.
                            continue
                        }

                        albums.add(album)
                    } else {
                        if (TextUtils.equals(bucketDisplayName, "Camera")) {
                            if (TextUtils.equals(File(data).parent, cameraDirPath)) {
                                cameraAlbum?.run { this.count++ }
                            } else {
                                val internalAlbum = cameraAlbums.find { it.albumId == bucketId }
                                internalAlbum?.run { this.count++ }
                            }
                        }

                        // For a Camera bucket this finds nothing, because that bucket was never
                        // added to albums, so its count is raised only once per row.
                        val album = albums.find { it.albumId == bucketId }
                        album?.run { this.count++ }
                    }
                }
                cursor.close()
            }

            if (albums.size > 0) {
                albums.sortWith { o1, o2 -> compareAlbumNames(o1, o2) }
            }

            // Each one is inserted at index 0, so they end in reverse order of discovery: finding
            // A then B gives [B, A, sorted albums].
            for (cameraAlbum in cameraAlbums) {
                if (albums.isEmpty().not()) {
                    albums.add(0, cameraAlbum)
                } else {
                    albums.add(cameraAlbum)
                }
            }

            // The main camera album is placed in front of the secondary camera albums.
            cameraAlbum?.let {
                if (albums.isEmpty().not()) {
                    albums.add(0, it)
                } else {
                    albums.add(it)
                }
            }

            // The blank placeholder goes first, so the returned list always has at least one item.
            if (albums.isEmpty().not()) {
                albums.add(0, it)
            } else {
                albums.add(it)
            }

            //==============================================================================================>> Load album image paths
            if (albums.size > 1) {
                albums[1].isSelected = true
                callback.invoke(loadAlbumImagePaths(context, albums[1].albumId))
            }
        }

        return albums
    }

    /**
     * Returns the paths of non-GIF images in bucket albumId, newest modified first. The list is
     * empty when nothing matches or the query returns null.
     */
    fun loadAlbumImagePaths(context: Context, albumId: String): List<String> {
        val paths = arrayListOf<String>()

        val projections = arrayOf(MediaStore.Images.Media.DATA)
        // The two placeholders are bound in order from selectArg: the GIF type first, then
        // albumId.
        val selectNotGif = MediaStore.Images.Media.MIME_TYPE + "!=? AND " + MediaStore.Images.Media.BUCKET_ID + " =? "
        val gif = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")
        val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
        val resolver = context.contentResolver
        val selectArg = arrayOf(gif, albumId)

        resolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selectNotGif, selectArg, sortOrder)?.use { cursor ->
            while (cursor.moveToNext()) {
                val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                paths.add(data)
            }
            cursor.close()
        }

        return paths
    }
}
