/*
 * Callbacks that report enable toggles, brush configuration changes and dismissal to the host.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.model.brush.BrushConfig;

public interface FrameListener{
    void onEnabled(boolean enable);
    void onFrameChanged(BrushConfig config);
    void onDismiss();
}
