/*
 * Enumerates nine shape choices, the first of which is NONE.
 */
package com.obvador.familyphoto.data.model.brush;

public enum ShapeType {
    NONE, SQUARE, CIRCLE, POLYGON_5, POLYGON_6, POLYGON_7, STAR, HEART, TRIANGE;
}
