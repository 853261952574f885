package com.obvador.familyphoto.ui.screen.frame.listener.view;

/**
 * Implementers must provide FilterPreviewListener and ViewStateListener methods plus onDeselect.
 */
public interface TemplateMenuListener extends FilterPreviewListener, ViewStateListener {
    void onDeselect();
}
