package com.library.photo.frame.collage.model;

/** A background image resource and how it fills the canvas: tiled (TITLE) or scaled (SCALE). */
public class ImageSourceItem extends BackgroundResource {

    public enum Type { TITLE, SCALE }

    private Type type;

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
}
