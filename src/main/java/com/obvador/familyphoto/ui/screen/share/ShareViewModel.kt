/*
 * Backs the share screen with three independent actions. chooseScreen turns the rating stage kept
 * by ShareHelper into one screen event on screenState. saveFrame downloads a frame's thumbnail and
 * image, then stores them as a Frame through the repository. saveBitmap writes the bitmap to
 * external storage on a background dispatcher, keeping paths and names in fields that each call
 * overwrites. It then posts the result to shareResult on Main, or reports a failure through the
 * message, exporting and saving live data from PhotoEditViewModel.
 */
package com.obvador.familyphoto.ui.screen.share

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.screen.MainEvent
import com.obvador.familyphoto.ui.screen.ShareDefaultScreen
import com.obvador.familyphoto.ui.screen.ShareFirstRatingPrompt
import com.obvador.familyphoto.ui.screen.ShareFallbackScreen
import com.obvador.familyphoto.ui.screen.ShareRatingPrompt
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.rating.ShareHelper
import app.bitmap.util.BitmapUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareViewModel(val frameRepository: FrameRepository) : PhotoEditViewModel() {
    private var tempFile: File? = null
    private var outputDir: File? = null
    private var savedAt: Long = 0
    private var outputPath: String? = null
    private var fileName: String? = null
    val shareResult = MutableLiveData<ShareFileResult?>()
    val screenState = MutableLiveData<MainEvent>()

    /**
     * Stage 5 is tested first because stage >= 3 would also match it, so only stages 3, 4 and
     * above 5 reach the rating check. For example, stage 4 with shouldShowRating false posts
     * ShareFallbackScreen, and stages 1, 2 or negative fall back too.
     */
    fun chooseScreen(activity: ShareActivity) {
        val stage = ShareHelper.getRatingNumber()
        when {
            stage == 5 -> {
                screenState.value = ShareDefaultScreen()
            }
            stage >= 3 -> {
                if (ShareHelper.shouldShowRating(activity)) {
                    screenState.value = ShareRatingPrompt()
                } else {
                    screenState.value = ShareFallbackScreen()
                }
            }
            stage == 0 -> {
                // At stage 0 with a show count of 0, if thirty minutes have not passed no event is
                // posted, and screenState keeps its previous value.
                if (ShareHelper.getShowRateCount() == 0) {
                    if (ShareHelper.isThirtyMinutesPassed())
                        screenState.value = ShareFirstRatingPrompt()
                } else {
                    screenState.value = ShareFallbackScreen()
                }
            }
            else -> {
                screenState.value = ShareFallbackScreen()
            }
        }
    }

    fun saveFrame(context: Context, frame: MoreFrame) {
        viewModelScope.launch {
            try {
                // One millisecond timestamp names both downloads; the thumb prefix keeps the two
                // files apart, and the same name is stored in the Frame.
                val nameFrame = "frame_local_" + System.currentTimeMillis() + ".png"
                val pathThumb =  MediaUtils.downloadImage(context,"thumb$nameFrame",frame.imageThumbnail?:"",true)
                val pathImageMask =  MediaUtils.downloadImage(context,nameFrame,frame.imageUrl?:"",false)
                val dataCoordinatesString = Gson().toJson(frame.dataCoordinates)
                val itemFrame =  Frame(nameFrame,pathThumb?:"",dataCoordinatesString,pathImageMask?:"",frame.numberFrame,frame.imageUrl)
                frameRepository.saveFrame(itemFrame)
            } catch (_: Exception) {

            }

        }
    }
    /**
     * Returns at once; the outcome arrives later through shareResult, or through message,
     * exporting and saving on failure.
     */
    fun saveBitmap(bitmap: Bitmap?, activity: ShareActivity) {
        startExporting()
        viewModelScope.launch {
            try {
                // Path building and writing run on Dispatchers.Default, so the fields are set from
                // a background thread; only shareResult is posted on Main.
                val response = withContext(Dispatchers.Default) {
                    outputPath = Environment.getExternalStorageDirectory().toString() +
                        "/" + activity.getString(R.string.image_path)
                    savedAt = System.currentTimeMillis()
                    // Two saves in the same second get the same name, which is why an existing
                    // temporary file is deleted before writing.
                    fileName = createFileName()
                    if (bitmap != null && !bitmap.isRecycled) {
                        outputDir = File(outputPath)
                        outputDir?.mkdirs()
                        // The image is written under the name plus "saving"; ShareActivity copies
                        // it to the name itself.
                        tempFile = File(outputDir, fileName + "saving")
                        if (tempFile?.exists() == true) {
                            tempFile?.delete()
                        }
                        try {
                            // A write error goes to the catch below, so no result is posted.
                            val out = FileOutputStream(tempFile)
                            val resBitmap = BitmapUtils.cropToContent(bitmap)
                            // PNG is lossless, so the quality value 85 has no effect. compress
                            // catches the stream's own write error (storage full) and returns false.
                            val written = resBitmap.compress(Bitmap.CompressFormat.PNG, 85, out)
                            out.flush()
                            out.close()
                            // The stream is flushed and closed before the compress result is
                            // checked, so a false result still closes it before the IOException
                            // reaches the delete below.
                            if (!written) throw IOException("Cannot write $tempFile")
                        } catch (e: Exception) {
                            // No partial picture is left behind.
                            tempFile?.delete()
                            throw e
                        }
                    }
                    // With a null or recycled bitmap nothing is written. The folder path goes with
                    // the folder, which is the previous save's, or null if none.
                    ResponseSave(outputPath, outputDir, fileName)
                }
                withContext(Dispatchers.Main) {
                    if (response != null) {
                        shareResult.value = ShareFileResult(response.dir, response.file, response.timePath)
                    }
                }
            } catch (e: Exception) {
                // e.message can be null when the exception carries no message.
                message.value = e.message
                // The progress gives way to the save-error dialog.
                exporting.value = false
                saving.value = true
            }
        }
    }
}
