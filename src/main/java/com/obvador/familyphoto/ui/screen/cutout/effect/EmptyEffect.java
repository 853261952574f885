package com.obvador.familyphoto.ui.screen.cutout.effect;

/**
 * Holds no fields of its own; only its type marks the empty cutout result.
 */
public final class EmptyEffect extends CutoutState {
    public EmptyEffect() {
        super(null);
    }
}
