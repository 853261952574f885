/*
 * Callbacks an adjust panel uses to tell its host about closing, replacing, selecting an
 * AdjustItem, and toggling a tint view on or off.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.model.object.model.AdjustItem;
import com.obvador.familyphoto.ui.customview.adjust.AdjustTintView;

public interface FrameActionListener {
    void onClose();

    void onReplace(int index, AdjustItem adjustItem, int position);

    void onSelect(AdjustItem adjustItem);

    void onToggle(AdjustTintView adjustTintView, boolean isEnabled);
}
