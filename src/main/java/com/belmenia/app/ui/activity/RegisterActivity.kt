/*
 * Collects a username and two password entries, checks them locally, then posts them as JSON with
 * the device's Android ID to a register endpoint built from a configured base URL. attemptRegister
 * blocks repeat taps with the registering flag, disables the button and launches a coroutine in
 * the activity's lifecycle scope. performRegister does the HTTP work on the IO dispatcher and
 * reports each outcome by toasts posted to the main thread. A finally block restores the flag and
 * the button whether the request returned or threw.
 */
package com.belmenia.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.settings.AppConfigHelper
import com.belmenia.app.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var confirmPasswordEditText: EditText
    private lateinit var registerButton: TextView

    /**
     * Set true before the coroutine starts and cleared only in attemptRegister's finally block;
     * while it is true, further taps return at once, so at most one request runs from this screen.
     */
    private var registering = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n)
        setupUI()
    }

    private fun setupUI() {
        // The back icon closes this screen without registering.
        findViewById<ImageView>(R.id.s).setOnClickListener {
            finish()
        }

        usernameEditText = findViewById(R.id.R5)
        passwordEditText = findViewById(R.id.R2)
        confirmPasswordEditText = findViewById(R.id.N0)
        registerButton = findViewById(R.id.o3)

        registerButton.setOnClickListener { attemptRegister() }

        // finish follows startActivity, so login replaces this screen rather than stacking on top
        // of it.
        findViewById<TextView>(R.id.a2).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * All three fields are trimmed before the checks, so whitespace-only input counts as empty,
     * and " a " confirms "a" because both compare as "a".
     */
    private fun attemptRegister() {
        if (registering) return
        val username = usernameEditText.text.toString().trim()
        val password = passwordEditText.text.toString().trim()
        val confirmPassword = confirmPasswordEditText.text.toString().trim()

        if (username.isEmpty() || password.isEmpty()) {
            showToast("请输入用户名和密码")
            return
        }

        if (password != confirmPassword) {
            showToast("两次输入的密码不一致")
            return
        }

        registering = true
        registerButton.text = "注册中..."
        registerButton.isEnabled = false

        lifecycleScope.launch {
            try {
                val baseUrl = AppConfigHelper.getOtherUrl(this@RegisterActivity)
                val success = performRegister(baseUrl, username, password)
                // The screen closes here only when performRegister returns true, which happens
                // only for a derived code of 200.
                withContext(Dispatchers.Main) {
                    if (success) {
                        finish()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("网络错误: ${e.message}")
                }
            } finally {
                // Runs whether the request returned or threw, restoring the label and re-enabling
                // taps.
                withContext(Dispatchers.Main) {
                    registering = false
                    registerButton.text = "注册"
                    registerButton.isEnabled = true
                }
            }
        }
    }

    /**
     * Returns true only when the body parses as JSON and its derived code is 200. Network and
     * parse failures are reported by toast inside this method and yield false, so the caller's
     * catch only sees exceptions thrown outside these blocks.
     */
    private suspend fun performRegister(baseUrl: String, username: String, password: String): Boolean =
        withContext(Dispatchers.IO) {
            var success = false
            try {
                val url = URL("$baseUrl/vc/api/com.example.app/user/register")
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", "MangaApp/1.0")
                connection.connectTimeout = 10000
                connection.readTimeout = 15000

                // A null ID is sent as an empty deviceCode field.
                val deviceCode = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
                val json = JSONObject().apply {
                    put("username", username)
                    put("password", password)
                    put("deviceCode", deviceCode)
                }

                // The body must be written and closed before responseCode is read, because reading
                // the code sends the request and opens the response.
                val outputStream = OutputStreamWriter(connection.outputStream, "UTF-8")
                outputStream.write(json.toString())
                outputStream.flush()
                outputStream.close()

                val responseCode = connection.responseCode
                // Non-200 responses are read from the error stream. When there is none, a fixed
                // non-JSON message becomes the body, which then fails parsing and produces the
                // parse-failure toast.
                val responseBody = if (responseCode == 200) {
                    BufferedReader(InputStreamReader(connection.inputStream, "UTF-8")).use { it.readText() }
                } else {
                    connection.errorStream?.let { errorStream ->
                        BufferedReader(InputStreamReader(errorStream, "UTF-8")).use { it.readText() }
                    } ?: "请求失败"
                }
                connection.disconnect()

                try {
                    val responseObj = JSONObject(responseBody)

                    // A "success" flag without a "code" counts as 200
                    val code = if (responseObj.has("code")) {
                        // A present but non-numeric code becomes -1; {"success":true} with no code
                        // gives 200, and {"success":false} gives -1.
                        responseObj.optInt("code", -1)
                    } else if (responseObj.has("success") && responseObj.optBoolean("success", false)) {
                        200
                    } else {
                        -1
                    }
                    // "msg" wins over "message" when both are present; with neither, a fixed
                    // failure text is shown.
                    val msg = if (responseObj.has("msg")) {
                        responseObj.optString("msg", "注册失败")
                    } else if (responseObj.has("message")) {
                        responseObj.optString("message", "注册失败")
                    } else {
                        "注册失败"
                    }

                    withContext(Dispatchers.Main) {
                        showToast(msg)
                        // A code of 0 closes the screen from here while the method still returns
                        // false; a code of 200 leaves the closing to the caller.
                        if (code == 0) {
                            finish()
                        }
                    }
                    success = (code == 200)
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { showToast("响应解析失败") }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("网络请求失败: ${e.message}")
                }
            }
            success
        }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object
}
