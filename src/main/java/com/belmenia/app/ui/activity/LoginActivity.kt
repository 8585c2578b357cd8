/*
 * Implements a login screen that sends the entered username and password as a JSON POST to a login
 * endpoint built from the base URL returned by AppConfigHelper, then closes itself on success.
 * attemptLogin validates input, locks the button through the isLoggingIn flag and launches a
 * coroutine on lifecycleScope. That coroutine calls performLogin, which does the HTTP work on the
 * IO dispatcher, shows the server's message on the main thread, saves the login through UserPrefs
 * and returns a Boolean. onCreate must run first, because it assigns userManager and the lateinit
 * views that both methods use.
 */
package com.belmenia.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belmenia.app.R
import app.settings.AppConfigHelper
import app.settings.UserPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class LoginActivity : AppCompatActivity() {

    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginButton: TextView
    /**
     * Set to true before the coroutine starts and cleared only in its finally block on the main
     * thread, so repeated taps during a request return early.
     */
    private var isLoggingIn = false
    
    // 用户管理类
    private lateinit var userManager: UserPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.h)
        
        // 初始化用户管理类
        userManager = UserPrefs.getInstance(this)
        
        setupUI()
    }
    
    private fun setupUI() {
        // 返回按钮
        findViewById<ImageView>(R.id.s).setOnClickListener { finish() }
        
        usernameEditText = findViewById(R.id.R5)
        passwordEditText = findViewById(R.id.R2)
        loginButton = findViewById(R.id.b2)

        loginButton.setOnClickListener { attemptLogin() }
        findViewById<TextView>(R.id.n3).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    /**
     * Public, but it depends on setupUI having assigned the lateinit fields.
     */
    fun attemptLogin() {
        if (isLoggingIn) return

        val username = usernameEditText.text.toString().trim()
        val password = passwordEditText.text.toString().trim()

        if (username.isEmpty() || password.isEmpty()) {
            showToast("请输入用户名和密码")
            return
        }

        isLoggingIn = true
        loginButton.text = "登录中..."
        loginButton.isEnabled = false

        // Whatever the outcome, the finally block restores the button text and enabled state, and
        // it runs even after finish() on success.
        lifecycleScope.launch {
            try {
                val otherUrl = AppConfigHelper.getOtherUrl(this@LoginActivity)
                
                val isSuccess = performLogin(otherUrl, username, password)
                
                withContext(Dispatchers.Main) {
                    if (isSuccess) {
                        finish()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("网络错误: ${e.message}")
                }
            } finally {
                // 无论结果如何都恢复登录按钮
                withContext(Dispatchers.Main) {
                    isLoggingIn = false
                    loginButton.text = "立即登录"
                    loginButton.isEnabled = true
                }
            }
        }
    }

    /**
     * Returns true only when the response parses as JSON and its "code" is 0. Every other path
     * shows a toast and returns false. A non-200 response body is still parsed, so a JSON error
     * message from the server is shown. If a non-200 response has no error stream, the fallback
     * text is not JSON, so parsing throws and the parse-failure toast appears.
     */
    private suspend fun performLogin(otherUrl: String, username: String, password: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val url = URL("$otherUrl/vc/api/com.qingmanvideo.app/user/login")
                val connection = url.openConnection() as HttpURLConnection

                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", "MangaApp/1.0")
                // Timeouts are in milliseconds: 10 s to connect and 15 s to read.
                connection.connectTimeout = 10000
                connection.readTimeout = 15000

                val jsonBody = JSONObject().apply {
                    put("username", username)
                    put("password", password)
                }

                // The body is written and the stream closed before responseCode is read, because
                // reading the code sends the request and waits for the reply.
                val writer = OutputStreamWriter(connection.outputStream, Charsets.UTF_8)
                writer.write(jsonBody.toString())
                writer.flush()
                writer.close()

                val responseCode = connection.responseCode
                val responseText = if (responseCode == 200) {
                    BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { it.readText() }
                } else {
                    connection.errorStream?.let { errorStream ->
                        BufferedReader(InputStreamReader(errorStream, Charsets.UTF_8)).use { it.readText() }
                    } ?: "请求失败"
                }

                connection.disconnect()

                return@withContext try {
                    val jsonResponse = JSONObject(responseText)
                    // A missing "code" defaults to -1 and counts as failure. When "message" is
                    // present it takes precedence over "msg".
                    val code = jsonResponse.optInt("code", -1)
                    val msg = if (jsonResponse.has("message")) {
                        jsonResponse.optString("message", "登录失败")
                    } else {
                        jsonResponse.optString("msg", "登录失败")
                    }

                    // The message is shown for every parsed response, whether it reports success
                    // or failure.
                    withContext(Dispatchers.Main) {
                        showToast(msg)
                    }

                    if (code == 0) {
                        // 登录成功，保存用户信息
                        val data = jsonResponse.optJSONObject("data")
                        // opt returns any JSON type, so a numeric uid such as 42 is saved as "42".
                        // A missing "data" object or "uid" field saves an empty string.
                        val uid = data?.opt("uid")?.toString() ?: ""
                        userManager.saveLogin(username, uid)
                        true
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        showToast("响应解析失败")
                    }
                    false
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("网络请求失败: ${e.message}")
                }
                false
            }
        }
    }

    /**
     * Toasts are shown from the main thread; code running on the IO dispatcher switches to
     * Dispatchers.Main before calling this.
     */
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object
}
