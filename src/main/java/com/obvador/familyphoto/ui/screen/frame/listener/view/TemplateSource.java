/*
 * ImageEditListener and StickerEditListener extend this to expose the AdjustableView list.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import com.obvador.familyphoto.ui.customview.template.range.AdjustableView;

import java.util.List;

public interface TemplateSource {
    List<AdjustableView> getTemplates();
}
