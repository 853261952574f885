/*
 * Callbacks that report a chosen RatioModel or a dismissal from a picker.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.model.object.model.RatioModel;

public interface StickerListener {
    void onStickerSelected(RatioModel ratioModel);

    void onDismiss();
}
