/*
 * Holds a save result: an optional directory path, directory File and time path.
 */
package com.obvador.familyphoto.ui.screen.share

import java.io.File

data class ResponseSave(val dir: String?,  val file: File?, val timePath: String?)
