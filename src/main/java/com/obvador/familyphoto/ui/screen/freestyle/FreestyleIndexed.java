package com.obvador.familyphoto.ui.screen.freestyle;

/**
 * StickerState that carries an index; passes null to the superclass.
 */
public final class FreestyleIndexed extends StickerState {
    private final int index;

    public FreestyleIndexed(int index) {
        super(null);
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }
}
