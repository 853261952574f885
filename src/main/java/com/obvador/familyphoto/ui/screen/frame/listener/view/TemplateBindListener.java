/*
 * Callbacks fired when an image is bound together with its CollageLayout, and when a template is
 * bound together with its MirrorOption and a BitmapManager.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.obvador.familyphoto.data.model.object.model.CollageLayout;
import com.obvador.familyphoto.data.model.object.model.MirrorOption;
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager;

public interface TemplateBindListener {
    void onImageBound(Bitmap bitmap, CollageLayout collageLayout);

    void onTemplateBound(MirrorOption mirrorOption, BitmapManager bitmapManager);
}
