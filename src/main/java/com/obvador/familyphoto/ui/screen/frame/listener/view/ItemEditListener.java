/*
 * Combines ImageEditListener, ViewStateListener and TextEditListener, and implementers provide all
 * their methods plus onRelease.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

public interface ItemEditListener extends ImageEditListener, ViewStateListener, TextEditListener {
    void onRelease();
}
