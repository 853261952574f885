/*
 * Copies one file's bytes into another; use closes both streams even when the copy throws.
 */
package lib.photo.app.core.io

import java.io.File

/** File helpers of the bundled photo library. */
object FileUtils {
    /** Copies source to dest byte for byte, replacing dest. */
    @JvmStatic
    fun copyFile(source: File, dest: File) {
        source.inputStream().use { input -> dest.outputStream().use { output -> input.copyTo(output) } }
    }
}
