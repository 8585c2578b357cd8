package app.startup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.belmenia.app.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/**
 * Loads an image URL into an ImageView off the main thread, with a small memory cache; the placeholder shows
 * while loading and stays when the URL is empty or fails. A recycled view gets only the image last asked for it.
 */
class ImageLoader private constructor() {

    fun load(url: String?, target: ImageView, placeholder: Int?) {
        placeholder?.let { target.setImageResource(it) }
        target.setTag(R.id.image_url, url)
        if (url.isNullOrEmpty()) return
        cache.get(url)?.let { target.setImageBitmap(it); return }
        executor.execute {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    if (resp.isSuccessful) resp.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null
                }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) {
                cache.put(url, bitmap)
                main.post { if (target.getTag(R.id.image_url) == url) target.setImageBitmap(bitmap) }
            }
        }
    }

    companion object {
        private val loader = ImageLoader()
        private val client = OkHttpClient()
        private val executor = Executors.newFixedThreadPool(3)
        private val main = Handler(Looper.getMainLooper())
        private val cache = object : LruCache<String, Bitmap>(16 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }

        @JvmStatic
        fun getInstance(context: Context): ImageLoader = loader
    }
}
