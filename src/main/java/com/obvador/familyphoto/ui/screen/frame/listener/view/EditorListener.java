package com.obvador.familyphoto.ui.screen.frame.listener.view;

/**
 * An implementer must provide every method of all three parents plus onRelease.
 */
public interface EditorListener extends StickerEditListener, ViewStateListener, TextEditListener {
    void onRelease();
}
