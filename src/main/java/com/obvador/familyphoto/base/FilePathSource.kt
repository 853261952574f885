/*
 * Wraps a file path string as one kind of SealedPageBase, holding only that path.
 */
package com.obvador.familyphoto.base

class FilePathSource(val path: String) : SealedPageBase()
