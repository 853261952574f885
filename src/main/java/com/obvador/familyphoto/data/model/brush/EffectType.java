/*
 * Enumerates six kinds of image effect, including two default variants.
 */
package com.obvador.familyphoto.data.model.brush;

public enum EffectType {
    FILTER, BLEND, ADJUST, BITMAP, DEFAULTBLEND, DEFAULTFILTER
}
