package com.library.photo.frame.collage.model;

/** A sticker image resource, listed from the assets like the backgrounds. */
public class ImageSticker extends ImageSourceItem {
}
