/*
 * Holds one palette color as an int, plus an id and two animation flags that the constructor sets
 * to false.
 */
package com.obvador.familyphoto.data.model.brush;

public final class ColorState {
    private int id;
    private int color;
    private boolean isAnimationIn;
    private boolean isAnimationOut;

    public ColorState(int i) {
        this.color = i;
        this.isAnimationIn = false;
        this.isAnimationOut = false;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int i) {
        this.color = i;
    }
}
