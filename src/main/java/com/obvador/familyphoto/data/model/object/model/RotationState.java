package com.obvador.familyphoto.data.model.object.model;

/**
 * Holds one mutable angle; any float, including negative values, is accepted.
 */
public final class RotationState {
    private float rotateAngel;

    public final float getRotateAngle() {
        return this.rotateAngel;
    }

    public final void setRotateAngle(float f) {
        this.rotateAngel = f;
    }

    public RotationState(float f) {
        this.rotateAngel = f;
    }
}
