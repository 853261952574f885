package com.obvador.familyphoto.ui.screen.frame.listener.view;

/**
 * Implementers must provide CanvasListener and ViewStateListener methods plus onRelease.
 */
public interface CanvasMenuListener extends CanvasListener, ViewStateListener {
    void onRelease();
}
