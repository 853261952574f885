package com.obvador.familyphoto.ui.screen.freestyle;

/**
 * StickerState without an index; passes null to the superclass.
 */
public final class FreestyleDefault extends StickerState {
    public FreestyleDefault() {
        super(null);
    }
}
