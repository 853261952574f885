/*
 * Creates the camera's output file and later indexes it in the media store. createImageUri makes
 * the file, wraps it as a FileProvider Uri and records the pair in files. scanFile must come after
 * the capture: it takes the pair back out by Uri and scans the file's real path.
 */
package com.obvador.familyphoto.ui.screen.multiselector.camera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.obvador.familyphoto.utils.MediaUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera's output file: created in DCIM/Camera and handed to the camera app as a FileProvider
 * Uri; after the capture the file is given to the media scanner, which reports its MediaStore Uri.
 */
public class ImageFileUtils {
    /** The file behind each Uri handed out, so the scan can name the path (CameraCapture keeps a pending one across recreation). */
    static final Map<Uri, File> files = new HashMap<>();

    /** A new empty image file under DCIM/Camera, as a content Uri of the app's FileProvider. */
    public static Uri createImageUri(Context context) {
        File file = MediaUtils.INSTANCE.createImageFile(context);
        // No file could be made, so the camera gets no Uri and the caller receives null.
        if (file == null) {
            return null;
        }
        // The authority must match the provider the app declares, or FileProvider throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        files.put(uri, file);
        return uri;
    }

    /**
     * Indexes the photo behind uri; the listener gets the scanned path and the MediaStore Uri on the
     * main thread, since callers go on to update views.
     */
    public static void scanFile(Context context, MediaScannerConnection.OnScanCompletedListener listener, Uri uri) {
        // Removing the entry means the lookup works once per Uri; a Uri not found here falls back
        // to its own path.
        File file = files.remove(uri);
        String path = file != null ? file.getAbsolutePath() : uri.getPath();
        Handler main = new Handler(Looper.getMainLooper());
        // The type is always sent as JPEG, whatever the file holds.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"},
                (scannedPath, scannedUri) -> main.post(() -> listener.onScanCompleted(scannedPath, scannedUri)));
    }
}
