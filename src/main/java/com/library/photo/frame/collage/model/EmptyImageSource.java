package com.library.photo.frame.collage.model;

/** A plain colour background: no image, only a colour (and its index in the colour list). */
public class EmptyImageSource extends BackgroundResource {
    private int color;
    private int index;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
}
