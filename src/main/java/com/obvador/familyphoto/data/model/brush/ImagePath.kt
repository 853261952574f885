/*
 * Wraps one image path string, used as a brush's gliterObject.
 */
package com.obvador.familyphoto.data.model.brush

class ImagePath (val path: String) {
    private var status = false
}
