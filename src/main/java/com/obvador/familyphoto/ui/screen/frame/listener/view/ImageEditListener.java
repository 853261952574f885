/*
 * Image editing callbacks extending TemplateSource, so implementers must also return the
 * AdjustableView list from getTemplates. It adds two queries, a count and a touch frame lookup.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.obvador.familyphoto.data.model.frame.FrameRes;
import com.obvador.familyphoto.ui.customview.template.ImageViewTouchFrame;

public interface ImageEditListener extends TemplateSource {
    void onClear();

    void onImageChanged(Bitmap bitmap);

    void onLayerChanged(FrameRes frameRes, boolean enabled);

    void onNameChanged(String name);

    void onPathChanged(String path);

    void onDeselect();

    void onStart();

    void onUpdate();

    int getCount();

    /**
     * Returns the ImageViewTouchFrame picked by the selected flag.
     */
    ImageViewTouchFrame getTouchFrame(boolean selected);
}
