package com.obvador.familyphoto.ui.screen.frame;

/**
 * Holds no fields of its own, so only the subtype tells hide apart from show.
 */
public final class HideFrameState extends FrameCommand {
    public HideFrameState() {
        super(null);
    }
}
