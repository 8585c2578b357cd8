/*
 * Keeps the login state in the "user_prefs" shared preferences through one lazily created
 * instance. saveLogin writes the username, uid and a logged-in flag together. clearLogin removes
 * the first two and sets the flag to false. All reads come straight from the preferences, with no
 * in-memory copy.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * 用户本地数据管理（SharedPreferences）
 */
class UserPrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    companion object {
        @Volatile
        private var INSTANCE: UserPrefs? = null

        fun getInstance(context: Context): UserPrefs {
            // Double-checked locking with @Volatile creates the instance only once. It holds the
            // application context, and any context passed to later calls is ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserPrefs(context.applicationContext).also { INSTANCE = it }
            }
        }
    }


    // 保存登录信息
    fun saveLogin(username: String, uid: String) {
        // apply() writes to disk asynchronously, but the new values are visible to reads in this
        // process at once.
        prefs.edit().apply {
            putString("username", username)
            putString("uid", uid)
            putBoolean("is_logged_in", true)
            apply()
        }
    }
    // 获取用户名
    fun getUsername(): String? = prefs.getString("username", null)

    // 获取用户ID
    fun getUid(): String? = prefs.getString("uid", null)

    // 判断是否已登录
    fun isLoggedIn(): Boolean = prefs.getBoolean("is_logged_in", false)

    // 清除登录信息（退出登录）
    fun clearLogin() {
        // After this runs, getUsername and getUid return null and isLoggedIn returns false.
        prefs.edit().apply {
            remove("username")
            remove("uid")
            putBoolean("is_logged_in", false)
            apply()
        }
    }
}
