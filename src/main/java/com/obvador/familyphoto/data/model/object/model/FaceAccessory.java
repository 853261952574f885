/*
 * Enumerates ten face accessory kinds, each holding an int mode equal to its declaration position,
 * from 0 to 9.
 */
package com.obvador.familyphoto.data.model.object.model;

public enum FaceAccessory {
    HAIR(0),
    MUSTACHE(1),
    BEARD(2),
    BROWS(3),
    LENS(4),
    LIP(5),
    CROWNS(6),
    GLASS(7),
    JEWEL(8),
    TATTOO(9);

    private final int mode;

    FaceAccessory(int i) {
        this.mode = i;
    }
}
