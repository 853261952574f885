package com.obvador.familyphoto.ui.screen.frame;

/**
 * Holds no fields of its own; only its type carries meaning.
 */
public final class EmptyFrameState extends FrameState {
    public EmptyFrameState() {
        super(null);
    }
}
