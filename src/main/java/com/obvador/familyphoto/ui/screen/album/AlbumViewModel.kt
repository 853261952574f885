/*
 * Backs a photo album screen: it finds the PNG files in one folder on external storage, groups
 * them under date headers and deletes the photos the user selects. loadPhotos reads the folder on
 * the IO dispatcher and builds one flat list that mixes AlbumDate headers, ImageItem entries and
 * "Line" separator strings. Back on the main thread it posts that list to photosLiveData and keeps
 * a copy in items. deleteSelected works on that copy, so it has nothing to delete until loadPhotos
 * has finished once. Either method puts the exception text in message when it fails.
 */
package com.obvador.familyphoto.ui.screen.album

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.AlbumDate
import com.obvador.familyphoto.data.model.ImageItem
import java.io.File
import java.io.FilenameFilter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlbumViewModel (val resources: Resources) : PhotoEditViewModel() {
    /**
     * Private so that only loadPhotos sets it, though getPhotos hands out the mutable object
     * itself.
     */
    private val photosLiveData = MutableLiveData<MutableList<Any>>()
    var items = mutableListOf<Any>()
    /**
     * Set to true after selected photos are removed from items; items is not posted to
     * photosLiveData again.
     */
    val deleteDone = MutableLiveData<Boolean>()
    val nativeAdRequest = MutableLiveData<Boolean>()

    fun getPhotos() = photosLiveData

    /** The screen starts in the loading state; it ends when the first photo list is shown. */
    fun init() {
        startPreparing()
    }

    fun requestNativeAd() {
        // Only flags the request; whatever observes nativeAdRequest does the ad work.
        nativeAdRequest.value = true
    }

    fun deleteSelected(activity: AlbumActivity) {
        launchSafely {
            try {
                withContext(Dispatchers.IO) {
                    items.let {
                        val iter = items.iterator()
                        while (iter.hasNext()) {
                            val item = iter.next()
                            if (item is ImageItem) {
                                if (item.isSelected) {
                                    val path = item.path
                                    val file = File(path)
                                    // The result of delete is ignored, so a file that could not be
                                    // deleted is still taken out of the list.
                                    file.delete()
                                    // A media scan is broadcast for the deleted path so that other
                                    // gallery apps stop showing the file.
                                    activity.sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(file)
                                        )
                                    )
                                    // Removes through the iterator, because calling items.remove
                                    // inside this loop would throw
                                    // ConcurrentModificationException.
                                    iter.remove()
                                }
                            }
                        }
                        // Drop date headers that no remaining image refers to by date
                        val dateIter = items.iterator()
                        while (dateIter.hasNext()) {
                            val item = dateIter.next()
                            if (item is AlbumDate) {
                                var needRemove = true
                                for (i in items) {
                                    val imageItem = i as? ImageItem ?: continue
                                    // loadPhotos builds each AlbumDate with the formatted date as
                                    // its first argument, and here that value is read back through
                                    // path.
                                    if (TextUtils.equals(imageItem.date, item.path)) {
                                        needRemove = false
                                    }
                                }
                                if (needRemove) {
                                    dateIter.remove()
                                }
                            }
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    deleteDone.value = true
                }
            } catch (e: Exception) {
                message.value = e.message
            }
        }
    }

    fun loadPhotos() {
        launchSafely {
            try {
                val result = withContext(Dispatchers.IO) {
                    // Uses the device's default locale, so month names in headers follow the
                    // system language.
                    val date = SimpleDateFormat("d MMM yyyy")
                    var isFirstDate = true
                    val newItems = mutableListOf<Any>()
                    // listFiles returns null when the path is not a readable directory, which
                    // leaves the result empty.
                    val files =
                        File(Environment.getExternalStorageDirectory().toString() + "/" + resources.getString(R.string.image_path))
                            .listFiles(PngFilter())
                    if (files != null && files.isNotEmpty()) {
                        // Comparing file2 to file1 sorts newest first, so files from the same day
                        // end up next to each other.
                        files.sortWith { file1, file2 ->
                            (file2.lastModified()).compareTo(file1.lastModified())
                        }
                        for (file in files) {
                            val currentDate = date.format(Date(file.lastModified()))
                            // A header is added only when a formatted date first appears. For
                            // files from two days, the list becomes header, images, "Line",
                            // header, images, "Line".
                            if (!newItems.contains(AlbumDate(currentDate))) {
                                // A separator goes before every header except the first, and one
                                // more is added at the end.
                                if (!isFirstDate) {
                                    newItems.add("Line")
                                }
                                isFirstDate = false
                                newItems.add(AlbumDate(currentDate, false))
                            }
                            val imageItem = ImageItem(file.absolutePath, currentDate)
                            newItems.add(imageItem)
                        }
                        newItems.add("Line")
                    }
                    newItems
                }
                withContext(Dispatchers.Main) {
                    photosLiveData.value = result
                    // items is replaced with a copy of the posted list so later deletions act on
                    // what is shown; a copy, because an observer that becomes active only now
                    // (screen not yet started) empties items before refilling it from the list.
                    items = result.toMutableList()
                }
            } catch (e: Exception) {
                message.value = e.message
            }
        }
    }

    private inner class PngFilter : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            // Lowercasing first makes the match case-insensitive, so a name ending in .PNG is
            // accepted too.
            return name.lowercase(Locale.getDefault()).endsWith(".png")
        }
    }
}
