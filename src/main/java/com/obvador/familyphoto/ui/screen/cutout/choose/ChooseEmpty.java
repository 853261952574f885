package com.obvador.familyphoto.ui.screen.cutout.choose;

/**
 * Holds no fields of its own, so only its type distinguishes it from other ChooseState values.
 */
public final class ChooseEmpty extends ChooseState {
    public ChooseEmpty() {
        super(null);
    }
}
