/*
 * Mutable holder for one float rotation angle; the constructor sets it and the setter replaces it.
 */
package com.obvador.familyphoto.data.model.object.model;

public final class RotationState {
    private float rotateAngle;

    public final float getRotateAngle() {
        return this.rotateAngle;
    }

    public final void setRotateAngle(float f) {
        this.rotateAngle = f;
    }

    public RotationState(float f) {
        this.rotateAngle = f;
    }
}
