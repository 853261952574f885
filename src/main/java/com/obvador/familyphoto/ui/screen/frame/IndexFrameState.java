package com.obvador.familyphoto.ui.screen.frame;

/**
 * Any int is accepted and stored as is, including negative values.
 */
public final class IndexFrameState extends FrameState {
    private final int index;

    public IndexFrameState(int index) {
        super(null);
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }
}
