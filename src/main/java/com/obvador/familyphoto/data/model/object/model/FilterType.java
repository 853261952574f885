/*
 * Enumerates adjustment filters, each with an int mode read through getMode. DEFAULT is -1 and the
 * rest run from 0 to 14 in declaration order, so for example BRIGHTEN, at ordinal 1, has mode 0.
 */
package com.obvador.familyphoto.data.model.object.model;

public enum FilterType {
    DEFAULT(-1),
    BRIGHTEN(0),
    CONTRAST(1),
    WARM(2),
    SATURATION(3),
    FADE(4),
    HIGHLIGHT(5),
    SHADOW(6),
    HUE(7),
    VIGNETTE(8),
    SHARPEN(9),
    GRAIN(10),
    TINTHL(11),
    TINTSD(12),
    TINTHLVAL(13),
    TINTSDVAL(14);

    private final int mode;

    FilterType(int i) {
        this.mode = i;
    }

    public final int getMode() {
        return this.mode;
    }
}
