package app.api

import android.content.Context
import app.settings.AppConfigHelper
import com.belmenia.app.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Tells the server about a favourite added or removed, in the background. */
object FavoriteSync {

    @JvmStatic
    fun addFavorite(context: Context, uid: String, videoId: Int) = send(context, "add", uid, videoId)

    @JvmStatic
    fun removeFavorite(context: Context, uid: String, videoId: Int) = send(context, "remove", uid, videoId)

    private fun send(context: Context, action: String, uid: String, videoId: Int) {
        val url = "${AppConfigHelper.getOtherUrl(context)}/vc/api/${context.packageName}/user/favorite/$action"
        val body = JSONObject().put("uid", uid).put("videoId", videoId).toString()
        CoroutineScope(Dispatchers.IO).launch {
            NetworkUtils.post(url, body, mapOf("Content-Type" to "application/json"))
        }
    }
}
