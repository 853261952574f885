/*
 * Robolectric shadow of MediaScannerConnection.scanFile. Each path is indexed through DeviceMedia
 * on the calling thread, and the callback receives the new row's Uri before scanFile returns.
 */
package com.obvador.familyphoto.ui.screen.multiselector;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The media scanner: indexes each path in MediaStore and reports it with its Uri, as the system does. */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null) return;
        for (String path : paths) {
            // mimeTypes is not read; the provider takes the type from the file's extension.
            android.net.Uri uri = DeviceMedia.INSTANCE.index(new File(path));
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
