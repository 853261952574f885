/*
 * Fakes device storage and the MediaStore image table for picker tests. DeviceMedia.setUp points
 * Robolectric's external storage at one temp folder, registers MediaStoreProvider for the
 * MediaStore authority and creates the app's FileProvider. writeImage puts files under that
 * folder, and index inserts their paths through the content resolver. MediaStoreProvider then
 * derives the bucket, name, MIME type and date columns from each file, so the app's own MediaStore
 * queries see them. forgetFileProviderRoots has to run again between tests.
 */
package com.obvador.familyphoto.ui.screen.multiselector

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * The device side of the gallery for tests: one external storage folder that holds the public folders
 * (DCIM, ...), the system's MediaStore image table (rows made from real files, bucket = parent folder), and
 * the media scanner, which indexes a file and reports its MediaStore Uri. Call [setUp] before starting an activity.
 */
object DeviceMedia {
    /** The same folder in every test, as on one device (the app keeps the DCIM/Camera path once read). */
    val storage = File(System.getProperty("java.io.tmpdir"), "picker-test-external-storage")

    fun setUp() {
        // Clears FileProvider's cache before storage is reset, so the next Uri lookup reads its
        // roots against this test's folder.
        forgetFileProviderRoots()
        // Deleting and recreating leaves every test an empty gallery at the same path.
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // Public folders such as DCIM resolve under the same folder, so DCIM/Camera paths written
        // here are where the app reads them.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        // Adds the gif mapping only when it is missing, so the provider's MIME lookup gives
        // image/gif for .gif files.
        if (MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif") == null) {
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif")
        }
        // Registers a new provider instance, with a new empty table, each time setUp runs.
        // Resolver calls to MediaStore Uris reach that instance.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // The app's declared FileProvider serves its Uris (a camera app writes the photo through one).
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // resolveContentProvider returns the manifest entry for the authority; the !! fails setUp
        // if none is declared. Creating with that ProviderInfo lets FileProvider read its path
        // meta-data.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("${app.packageName}.provider", PackageManager.GET_META_DATA)!!)
    }

    /** FileProvider reads its roots (external storage, ...) once per process; each test's storage needs them read anew. */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Writes a small PNG (or GIF-named) image at storage/relativePath, modified at the given time. */
    fun writeImage(relativePath: String, modified: Long, color: Int = 0xFF3366CC.toInt()): File {
        val file = File(storage, relativePath)
        file.parentFile!!.mkdirs()
        file.outputStream().use {
            // The content is always a 4×4 PNG, even when the name ends in .jpg or .gif. Only the
            // extension feeds the MIME column.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Must happen before index, because insert reads the file's modification time into
        // DATE_MODIFIED.
        file.setLastModified(modified)
        return file
    }

    /** What the media scanner does for a file: a MediaStore row for it; returns the row's Uri. */
    fun index(file: File): Uri {
        val resolver = org.robolectric.RuntimeEnvironment.getApplication().contentResolver
        // Goes through the resolver to MediaStoreProvider.insert, which never returns null, so the
        // !! holds once setUp has run.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DATA, file.absolutePath) })!!
    }

    /**
     * Returns the File, not the row's Uri.
     */
    fun writeAndIndex(relativePath: String, modified: Long) = writeImage(relativePath, modified).also { index(it) }
}

/** MediaStore's image table: _data given; bucket, name, type and date come from the file as the system sets them. */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // With a null path, SQLiteDatabase.create makes an in-memory database, so the table lasts
        // as long as this provider instance.
        db = SQLiteDatabase.create(null)
        // Column names match the MediaStore constants the app queries with. Because _id
        // autoincrements, a later insert always gets a larger id, which MediaStoreQuery.latestPath
        // sorts on.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT, " +
            "bucket_display_name TEXT, mime_type TEXT, date_modified INTEGER)")
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val file = File(values!!.getAsString(MediaStore.Images.Media.DATA))
        val ext = file.extension.lowercase()
        val row = ContentValues(values).apply {
            // Bucket id is the hashCode of the lowercased parent path as a decimal string. Every
            // file in one folder shares it, and tests compute the same value to select an album.
            put(MediaStore.Images.Media.BUCKET_ID, file.parentFile!!.absolutePath.lowercase().hashCode().toString())
            put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
            // The type comes from the extension, falling back to "image/" plus the extension. For
            // example, IMG_1.jpg gives image/jpeg, and anim.gif gives image/gif once setUp has
            // added the mapping.
            put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "image/$ext")
            // Stored in seconds. A modification time of 5500 ms becomes 5.
            put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000)
        }
        // Appends the new row id from db.insert to EXTERNAL_CONTENT_URI.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, row))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?): Cursor {
        // The hook runs on whichever thread queries, before the database read, so a hook that
        // blocks holds that one load.
        beforeQuery?.invoke(selectionArgs)
        // An empty selection becomes null, so it selects every row, as a null selection does.
        return db.query("images", projection, selection?.takeIf { it.isNotEmpty() }, selectionArgs, null, null, sortOrder)
    }

    companion object {
        /** Runs before each query with its selection arguments, so a test can hold one load back. */
        @Volatile var beforeQuery: ((Array<out String>?) -> Unit)? = null
    }

    /**
     * getType returns no type, and delete and update change nothing and report 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
