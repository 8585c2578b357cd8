package app.api

import android.content.Context
import android.util.Base64
import app.settings.AppConfigHelper
import com.belmenia.app.data.MangaItem
import com.belmenia.app.utils.NetworkUtils
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Video detail: the server sends it AES-128-CBC encrypted (PKCS5 padding), Base64 of IV (16 bytes) followed by the
 * ciphertext; the plain text is the video's JSON.
 */
object AesDecryptor {

    private val KEY = "bm-detail-key-16".toByteArray()

    fun decrypt(payload: String): String {
        val raw = Base64.decode(payload.trim(), Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY, "AES"), IvParameterSpec(raw, 0, 16))
        return String(cipher.doFinal(raw, 16, raw.size - 16), Charsets.UTF_8)
    }

    /** Fetches the detail of [videoId]; [callback] runs on the main thread, with null on failure. */
    fun requestDetail(context: Context, videoId: Int, callback: (MangaItem?) -> Unit) {
        val url = "${AppConfigHelper.getTextUrl(context)}/vc/api/${context.packageName}/video/detail/$videoId"
        CoroutineScope(Dispatchers.Main).launch {
            val result = NetworkUtils.request(url)
            val item = try {
                if (result.isSuccess) Gson().fromJson(decrypt(result.body), MangaItem::class.java) else null
            } catch (e: Exception) {
                null
            }
            callback(item)
        }
    }
}
