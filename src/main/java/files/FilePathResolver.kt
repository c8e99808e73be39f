package files

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import java.io.File

/**
 * Turns a file:// or content:// uri, or a plain path, into a local file path.
 */
object FilePathResolver {
  fun getPath(activity: Activity, uri: Uri): String? {
    return when (uri.scheme) {
      null, ContentResolver.SCHEME_FILE -> uri.path
      // A content uri has no path of its own, so its bytes are copied into the cache.
      ContentResolver.SCHEME_CONTENT -> activity.contentResolver.openInputStream(uri)?.use { input ->
        val file = File(activity.cacheDir, uri.lastPathSegment ?: "upload")
        file.outputStream().use { input.copyTo(it) }
        file.path
      }
      else -> null
    }
  }
}
