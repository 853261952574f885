package com.library.photo.frame.filter

/** The overlay families of the blend panel: blend textures, borders and light effects. */
enum class BlendType {
    BLEND, BORDER, LIGHTFX
}
