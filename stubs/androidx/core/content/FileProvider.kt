// Stand-in for androidx.core.content.FileProvider: content:// URIs for the app's own files under
// the roots that res/xml/file_paths.xml names (cache, files, external files).
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

open class FileProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * This returns null, while the real provider answers with the file's display name and size.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    /**
     * The type is fixed here, while the real provider derives the MIME type from the file's
     * extension.
     */
    override fun getType(uri: Uri): String = "application/octet-stream"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(context!!, uri), ParcelFileDescriptor.parseMode(mode))

    companion object {
        private fun roots(context: Context) = linkedMapOf(
            "cache" to context.cacheDir,
            "files" to context.filesDir,
            "external_files" to context.getExternalFilesDir(null),
        )

        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            for ((name, root) in roots(context)) {
                val rootPath = root?.canonicalPath ?: continue
                if (path.startsWith("$rootPath/")) {
                    return Uri.Builder().scheme("content").authority(authority)
                        .appendPath(name).appendEncodedPath(Uri.encode(path.removePrefix("$rootPath/"), "/")).build()
                }
            }
            throw IllegalArgumentException("Failed to find configured root that contains $path")
        }

        internal fun fileFor(context: Context, uri: Uri): File {
            val segments = uri.pathSegments
            val root = roots(context)[segments.first()] ?: throw IllegalArgumentException("Unknown root in $uri")
            return File(root, segments.drop(1).joinToString("/"))
        }
    }
}
