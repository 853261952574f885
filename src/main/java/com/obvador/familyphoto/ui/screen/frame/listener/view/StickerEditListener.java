/*
 * Sticker editing callbacks extending both ViewListener and TemplateSource, so implementers also
 * supply onResult, onBitmapReady and getTemplates. Its events cover image readiness, layout,
 * ratio, refresh, photo pick and zoom.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.obvador.familyphoto.data.model.object.model.RatioType;
import com.obvador.familyphoto.data.model.object.model.MatrixModel;
import com.obvador.familyphoto.ui.customview.template.sticker.AdjustmentStickerView;
import com.library.photo.frame.customview.imagezoom.TransformType;

import java.util.List;

public interface StickerEditListener extends ViewListener, TemplateSource {
    void onImageReady(Bitmap bitmap);

    void onImageSet(Bitmap bitmap);

    /**
     * Bitmaps and matrices arrive as two separate lists in one call.
     */
    void onLayoutChanged(List<Bitmap> bitmaps, List<MatrixModel> matrices);

    void onRatioChanged(RatioType ratioType);

    void onRefreshed();

    void onPhotoPicked(String path);

    void onZoomSet(TransformType zoomType);

    /**
     * Returns the AdjustmentStickerView picked by the selected flag.
     */
    AdjustmentStickerView getStickerProvider(boolean selected);
}
