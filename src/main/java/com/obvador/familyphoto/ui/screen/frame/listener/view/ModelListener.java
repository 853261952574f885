/*
 * Callbacks that report a change to the enabled flag and a new BrushConfig to the host.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import com.obvador.familyphoto.data.model.brush.BrushConfig;

public interface ModelListener {
    void onEnabledChanged(boolean enabled);

    void onModelChanged(BrushConfig brushConfig);
}
