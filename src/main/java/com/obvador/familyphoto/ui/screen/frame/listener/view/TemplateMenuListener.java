package com.obvador.familyphoto.ui.screen.frame.listener.view;

/**
 * Implementers must provide FilterPreviewListener and ViewStateListener methods plus onStart3.
 */
public interface TemplateMenuListener extends FilterPreviewListener, ViewStateListener {
    void onStart3();
}
