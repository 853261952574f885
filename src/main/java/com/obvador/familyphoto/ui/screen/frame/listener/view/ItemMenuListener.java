package com.obvador.familyphoto.ui.screen.frame.listener.view;

/**
 * Combines four parents, so an implementer must provide all of their methods plus onRelease.
 */
public interface ItemMenuListener extends ImageViewListener, ViewStateListener, TextEditListener, ModelListener {
    void onRelease();
}
