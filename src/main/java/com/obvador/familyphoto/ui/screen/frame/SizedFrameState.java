package com.obvador.familyphoto.ui.screen.frame;

/**
 * Exposes no accessors, so consumers can only tell it apart by type.
 */
public final class SizedFrameState extends FrameState {
    public SizedFrameState(int index) {
        super(null);
    }
}
