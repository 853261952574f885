/*
 * Two size modes with int codes: FULL is -1 and WRAP is 0.
 */
package com.obvador.familyphoto.data.model.object.model;

public enum SizeMode {
    FULL(-1),
    WRAP(0);

    private final int mode;

    SizeMode(int i) {
        this.mode = i;
    }
}
