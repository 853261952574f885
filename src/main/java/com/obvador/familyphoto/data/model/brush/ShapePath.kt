/*
 * Pairs a shape path string with a ShapeType that may be null.
 */
package com.obvador.familyphoto.data.model.brush

class ShapePath (val path: String, val shapeType: ShapeType?) {
    private var status = false
}
