/*
 * Loads images synchronously: http and https URLs through a shared OkHttp client, and file URIs
 * from disk. Every failure path returns null instead of throwing. Downloads work only when called
 * off the main thread.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** Loads a notification image by URL (http/https or file), synchronously; null when it cannot. */
object BitmapLoader {

    /**
     * Built on the first download and reused afterwards; connecting and reading each give up after
     * 10 seconds.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /** The decoded image, or null for a blank URL, a failure, or a download asked for on the main thread. */
    @JvmStatic
    fun loadBitmap(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        return try {
            val uri = Uri.parse(url.trim())
            // The scheme is lowercased so HTTPS also matches. Any other scheme, or a missing one,
            // returns null.
            when (uri.scheme?.lowercase()) {
                "http", "https" -> download(url.trim())
                "file" -> uri.path?.let { BitmapFactory.decodeFile(it) }
                else -> null
            }
        } catch (e: Exception) {
            NotificationLog.log("image not loaded: $url: $e")
            null
        }
    }

    private fun download(url: String): Bitmap? {
        // Downloads on the main thread are refused here, because Android throws when blocking
        // network calls run on it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            NotificationLog.log("image not downloaded on the main thread: $url")
            return null
        }
        // execute blocks until the response arrives, and use closes the response on every path. A
        // non-2xx status or a body that cannot be decoded returns null.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return null
            return response.body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
        }
    }
}
