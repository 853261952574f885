/*
 * State callbacks that pair an enabled flag with the layer EffectType, BlendItem or FilterItem,
 * plus lock and zoom updates. Five combined listeners extend it, so each of their implementers
 * must supply these five methods too.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import com.obvador.familyphoto.data.model.brush.EffectType;
import com.library.photo.frame.customview.imagezoom.TransformType;
import com.library.photo.frame.filter.BlendItem;
import com.library.photo.frame.filter.FilterItem;

public interface ViewStateListener {
    void onLayerUpdated(boolean enabled, EffectType effectType);

    void onBlendUpdated(boolean enabled, BlendItem blendItem);

    void onFilterUpdated(boolean enabled, FilterItem filterItem);

    void onLockChanged(boolean locked);

    void onZoomUpdated(float scale, TransformType transformType);
}
