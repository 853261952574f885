/*
 * Mutable album record whose fields start empty, zero, null or unselected, and each constructor
 * fills only the fields it takes.
 */
package com.obvador.familyphoto.data.model

class AlbumItem {
    var albumId = ""
    var albumName = ""
    var count = 0
    var imgUrl: String? = null
    var isSelected = false

    constructor() {}
    constructor(
        albumId: String,
        albumName: String
    ) {
        this.albumId = albumId
        this.albumName = albumName
    }

    /**
     * Sets only the image URL, leaving the id and name empty.
     */
    constructor(imgUrl: String) {
        this.imgUrl = imgUrl
    }
}
