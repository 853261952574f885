/*
 * Registers a launcher that asks a camera app to write a photo to a content Uri, then reports the
 * scanned Uri to the callback, or null on cancel. The one-element lastUri array is shared by the
 * saved-state provider, the contract and the result lambda, so all three see the latest pending
 * Uri. The caller must be a SavedStateRegistryOwner, and this must run while it is being created,
 * as registerForActivityResult requires.
 */
package com.obvador.familyphoto.ui.screen.multiselector.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import java.io.File;

public class CameraCapture {
    private static final String PENDING_KEY = "camera_capture_pending_uri";

    public static ActivityResultLauncher<Uri> registerCameraLauncher(
            Context context,
            ActivityResultCaller launcher,
            ActivityResultCallback<Uri> callback
    ) {
        Uri[] lastUri = new Uri[1]; // Biến tạm giữ URI khi chưa có kết quả
        // The pending Uri and its file are kept in the caller's saved state, so a photo taken
        // after the caller was recreated (rotated, or its process killed while the camera app was
        // in front) is still reported.
        SavedStateRegistry registry = ((SavedStateRegistryOwner) launcher).getSavedStateRegistry();
        // Returns null on a fresh start; once read, the saved bundle is removed from the registry.
        Bundle restored = registry.consumeRestoredStateForKey(PENDING_KEY);
        if (restored != null) {
            lastUri[0] = restored.getParcelable("uri");
            String path = restored.getString("path");
            // Puts the Uri-to-File entry back into ImageFileUtils.files, since that static map is
            // empty in a restarted process.
            if (lastUri[0] != null && path != null) ImageFileUtils.files.put(lastUri[0], new File(path));
        }
        // Registering the same key twice on one registry throws, so this runs once per owner
        // instance.
        registry.registerSavedStateProvider(PENDING_KEY, () -> {
            Bundle state = new Bundle();
            state.putParcelable("uri", lastUri[0]);
            File file = lastUri[0] != null ? ImageFileUtils.files.get(lastUri[0]) : null;
            if (file != null) state.putString("path", file.getAbsolutePath());
            return state;
        });

        return launcher.registerForActivityResult(
                new ActivityResultContract<Uri, Uri>() {
                    // Starts from the restored Uri so that a result delivered after recreation
                    // still maps to the photo's target.
                    private Uri pendingUri = lastUri[0];

                    @NonNull
                    @Override
                    public Intent createIntent(@NonNull Context ctx, Uri input) {
                        if (input == null) {
                            // A null launch input makes a fresh target Uri; a Uri passed in is
                            // used as given.
                            input = ImageFileUtils.createImageUri(ctx);
                        }
                        pendingUri = input;
                        lastUri[0] = input;

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, input);
                        return intent;
                    }

                    @Override
                    public Uri parseResult(int resultCode, @Nullable Intent intent) {
                        // The result intent is ignored: the photo was written to the EXTRA_OUTPUT
                        // Uri, so success returns that pending Uri and any other code returns
                        // null.
                        return resultCode == Activity.RESULT_OK ? pendingUri : null;
                    }
                },
                uri -> {
                    if (uri != null) {
                        // The callback receives the Uri produced by the media scan, not the
                        // pending Uri itself.
                        ImageFileUtils.scanFile(context, (path, resultUri) -> {
                            callback.onActivityResult(resultUri);
                        }, uri);
                    } else {
                        // Huỷ: Xoá URI nếu chưa có ảnh
                        if (lastUri[0] != null) {
                            // This also deletes a Uri that the caller passed to launch.
                            context.getContentResolver().delete(lastUri[0], null, null);
                        }
                        callback.onActivityResult(uri);
                    }
                }
        );
    }



}
