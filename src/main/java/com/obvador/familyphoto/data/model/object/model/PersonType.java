/*
 * Enumerates four person kinds with int modes 0 to 3.
 */
package com.obvador.familyphoto.data.model.object.model;

public enum PersonType {
    MEN(0),
    WOMEN(1),
    KIDBOY(2),
    KIDGIRL(3);

    private final int mode;

    PersonType(int i) {
        this.mode = i;
    }
}
