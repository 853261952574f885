/*
 * Enumerates collage layouts, each holding an int mode from 0 for NONE to 6.
 */
package com.obvador.familyphoto.data.model.object.model;

public enum CollageLayout {
    NONE(0),
    LR1(1),
    LR2(2),
    TB1(3),
    TB2(4),
    LR3(5),
    LR4(6);

    private final int mode;

    CollageLayout(int i) {
        this.mode = i;
    }
}
