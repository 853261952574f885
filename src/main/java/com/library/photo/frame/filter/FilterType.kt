/*
 * Enumerates seven filter kinds, with NORMAL declared first among them.
 */
package com.library.photo.frame.filter

/** The kind of GPUImage filter that FilterTools.createFilter builds for an entry. */
enum class FilterType {
    NORMAL, LOOKUP_TABLE, CONTRAST, GAMMA, HUE, LUMINANCE, SEPIA
}
