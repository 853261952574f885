/*
 * Downloads remote images into app folders, loads images from assets, builds background and
 * sticker lists from asset folders, prepares camera capture files and checks free storage.
 * Downloads share one OkHttpClient, run on Dispatchers.IO and go through Firebase Performance's
 * OkHttp wrapper. downloadImage uses the app-specific external files folder on Android 10 and
 * above, and MainApplication's temp or thumb folders below that. createImageFile keeps its file's
 * Uri in pendingPhotoUri, which each call overwrites.
 */
package com.obvador.familyphoto.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.BackgroundModel
import com.obvador.familyphoto.data.model.`object`.model.CommonType

import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.ImageSourceItem
import com.library.photo.frame.collage.model.ImageSticker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.buffer
import okio.sink

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MediaUtils {
    fun prepare(context: Context) {}

    private var pendingPhotoUri: Uri? = null

    /**
     * Chooses by API level, with Q (29) as the cutoff. Both paths return the saved file's absolute
     * path and throw RuntimeException on a non-success HTTP response.
     */
    suspend fun downloadImage(context: Context, name: String, imgUrl: String, isThumb: Boolean): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return downloadToCache(context, name, imgUrl, isThumb)
        }
        return downloadToExternal(context, name, imgUrl, isThumb)
    }

    private val httpClient = OkHttpClient()
    private val externalContentUri: Uri = MediaStore.Images.Media.getContentUri("external")
    @Suppress("SameParameterValue", "RedundantSuppression")
    private suspend fun downloadToExternal(context: Context, name: String, imgUrl: String, isThumb: Boolean): String {
        return withContext(Dispatchers.IO) {
            // isThumb picks the thumb folder, otherwise the temp folder. An existing file with the
            // same name is overwritten.
            val outFile = File((if (!isThumb) MainApplication.getTempDir(context) else MainApplication.getThumbDir(context)), name)

            val call = httpClient.newCall(Request.Builder().url(imgUrl).build())
            val response = FirebasePerfOkHttpClient.execute(call)
            if (response.isSuccessful){
                val sink = outFile.sink().buffer()
                with(sink){
                    // With a null body the file is still created, but left empty, and its path is
                    // still returned.
                    response.body?.source()?.let { writeAll(it) }
                    close()
                }
                // Asks the media scanner to index the file. With a null callback the scan finishes
                // asynchronously and is not awaited.
                MediaScannerConnection.scanFile(context, arrayOf(outFile.absolutePath), arrayOf("image/*"), null)
                return@withContext outFile.absolutePath
            } else {
                throw RuntimeException("OkHttp failed for some reason")
            }
        }
    }

    private suspend fun downloadToCache(context: Context, name: String, imgUrl: String, isThumb: Boolean): String {
        return withContext(Dispatchers.IO) {
            val call = httpClient.newCall(Request.Builder().url(imgUrl).build())
            val response = FirebasePerfOkHttpClient.execute(call)
            if (response.isSuccessful) {
                val baseDir = context.getExternalFilesDir(null)
                // Relative to the app's external files folder. Unlike downloadToExternal, no media
                // scan is run here.
                val dirPath = if (isThumb) "/.FRAMEPHOTO/.THUMB/" else "/.FRAMEPHOTO/.TEMP/"
                val outFileDir = File(baseDir, dirPath)
                if (outFileDir.exists().not()){
                    outFileDir.mkdirs()
                }

                val outFile = File(outFileDir, name).also {
                    FileOutputStream(it).use { stream ->
                        val sink = stream.sink().buffer()
                        response.body?.source()?.let { source -> sink.writeAll(source) }
                        sink.close()
                    }
                }
                return@withContext outFile.absolutePath
            } else {
                throw RuntimeException("OkHttp failed for some reason")
            }
        }
    }

    fun loadAssetBitmap(context: Context, filePath: String, size: Float): Bitmap? {
        val assetManager = context.resources.assets
        // A zero size falls back to 1px
        val targetSize = if (size == 0f) 1f else size
        try {
            val iStream = assetManager.open(filePath)
            var bitmap = BitmapFactory.decodeStream(iStream)
            // The output is always square, so non-square assets are stretched.
            bitmap = Bitmap.createScaledBitmap(bitmap, targetSize.toInt(), targetSize.toInt(), true)
            return bitmap
        } catch (e: IOException) {
            return null
        }
    }

    fun loadAssetDrawable(context: Context, filePath: String): Drawable? {
        val assetManager = context.resources.assets
        try {
            val iStream = assetManager.open(filePath)
            return Drawable.createFromStream(iStream, null)
        } catch (e: IOException) {
            return null
        }
    }

    fun createImageFile(context: Context): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // Same folder as GalleryAlbumLoader.cameraDirPath, so captured photos join the main camera
        // album.
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera")
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs()
        }
        return try {
            File.createTempFile(imageFileName, ".jpg", storageDir).also {
                // Set only when creation succeeds; a failed call leaves the previous Uri in place
                // and returns null.
                pendingPhotoUri = Uri.fromFile(it)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }

    fun loadBackgroundOptions(activity: Activity, name: String): List<BackgroundModel> {
        // The gallery and color entries always come first, followed by one texture entry per asset
        // subfolder.
        val options = arrayListOf(
            BackgroundModel(activity.getString(R.string.title_background_more), ContextCompat.getDrawable(activity, R.drawable.btn_background_option_image), CommonType.GALLERY),
            BackgroundModel(activity.getString(R.string.title_background_color), ContextCompat.getDrawable(activity, R.drawable.btn_background_option_color), CommonType.COLOR)
        )

        val assetManager = activity.assets
        assetManager.list(name)?.let { categories ->
            for (cat in categories) {
                // Each category folder must list at least one file, since first() throws on an
                // empty listing. The folder name becomes the title, and its first file, decoded at
                // full size, becomes the preview.
                assetManager.list("${name}/${cat}")
                    ?.first()
                    ?.let { firstTexture ->
                        val iStream = assetManager.open("${name}/${cat}/${firstTexture}")
                        options.add(
                            BackgroundModel(
                                cat,
                                BitmapDrawable(activity.resources, BitmapFactory.decodeStream(iStream)),
                                CommonType.TEXTURE
                            )
                        )
                    }
            }
        }

        return options
    }

    fun listAssetItems(activity: Activity, path: String): List<BackgroundResource> {
        // Each file under path becomes an ImageSticker that uses its asset-relative path as name,
        // icon and image. A null listing gives an empty list.
        return activity.assets.list(path)?.map { file ->
            buildAssetItem(
                name = "${path}/${file}",
                type = ImageSourceItem.Type.SCALE,
                iconName = "${path}/${file}",
                imageName = "${path}/${file}",
                context = activity
            )
        } ?: listOf()
    }

    fun buildAssetItem(name: String, type: ImageSourceItem.Type, iconName: String, imageName: String, context: Context): ImageSticker {
        return ImageSticker().also {
            with(it) {
                setContext(context)
                setName(name)
                setIconName(iconName)
                // Both the icon and the image are read from assets.
                setIconSource(BackgroundResource.Source.ASSERT)
                setImageName(imageName)
                setImageSource(BackgroundResource.Source.ASSERT)
                setType(type)
            }
        }
    }

    fun checkFreeStorage(context: Context?): Boolean {
        // A null context returns false without showing a toast.
        context ?: return false
        // 100 MB
        val threshold = 104857600L
        val freeSize = Environment.getExternalStorageDirectory().freeSpace

        // Free space equal to the threshold also counts as not enough.
        if (freeSize <= threshold) {
            Toast.makeText(context, R.string.msg_not_enough_memory, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }
}
