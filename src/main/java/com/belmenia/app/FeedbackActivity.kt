/*
 * Lets the user pick one of six feedback categories, type free text and send both to a remote
 * endpoint. onCreate inflates the binding, then setupUI fills typeViews and wires the buttons, and
 * setupTypeClicks must run after it because it attaches listeners only to views already in that
 * list. selectType keeps selectedType and the highlighting of the options in step. submit reads
 * selectedType and the text, runs sendFeedback on an IO coroutine, then returns to the main thread
 * to restore the button and, on success, call resetForm.
 */
package com.belmenia.app

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.settings.AppConfigHelper
import app.startup.DeviceIdStore
import com.belmenia.app.databinding.ActivityFeedbackBinding
import com.belmenia.app.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 用户反馈页面
 */
class FeedbackActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFeedbackBinding
    /**
     * The code is 1-based: it equals a view's position in typeViews plus one, so 1 means the first
     * option.
     */
    private var selectedType: Int = 1 // 默认选择"内容报错"

    // 可点击的选项View列表
    private val typeViews = mutableListOf<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupUI()
        setupTypeClicks()
        setupCharCounter()
    }

    private val typeLabels = listOf(
        "内容报错",
        "想要视频",
        "意见建议",
        "忘记密码",
        "启动报错",
        "其他问题"
    )

    private val typeCodes = mapOf(
        "内容报错" to 1,
        "想要视频" to 2,
        "意见建议" to 3,
        "忘记密码" to 4,
        "启动报错" to 5,
        "其他问题" to 6
    )

    private fun setupUI() {
        binding.backButton.setOnClickListener { finish() }
        binding.submitButton.setOnClickListener { submit() }

        // 初始化选项View引用
        typeViews.addAll(listOf(
            binding.typeContentError,
            binding.typeWantManga,
            binding.typeSuggestion,
            binding.typeForgotPassword,
            binding.typeStartupError,
            binding.typeOther
        ))
    }

    private fun setupTypeClicks() {
        // Each listener captures index + 1, so tapping the third view calls selectType(3).
        typeViews.forEachIndexed { index, tv ->
            tv.setOnClickListener {
                selectType(index + 1)
            }
        }
    }

    private fun selectType(type: Int) {
        selectedType = type
        // Every option is restyled on each call, so exactly one view matching type is highlighted;
        // a type outside 1..6 is still stored but highlights no option.
        typeViews.forEachIndexed { index, tv ->
            if (index + 1 == type) {
                tv.setBackgroundResource(R.drawable.q)
                tv.setTextColor(getColor(android.R.color.white))
            } else {
                tv.setBackgroundResource(R.drawable.p)
                tv.setTextColor(getColor(R.color.c))
            }
        }
    }

    private fun setupCharCounter() {
        binding.feedbackContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The length counts the raw text, including leading and trailing spaces that
                // submit later trims away.
                val len = s?.length ?: 0
                binding.charCount.text = "$len/200"
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun submit() {
        val content = binding.feedbackContent.text.toString().trim()
        // Trimming first means whitespace-only input is rejected here without any request being
        // made.
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
            return
        }
        // The button stays disabled until the coroutine reports back, so a second tap cannot send
        // the same feedback twice.
        binding.submitButton.isEnabled = false
        binding.submitButton.text = "提交中..."

        // 请求反馈接口
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val success = sendFeedback(selectedType, content)
                // Views may only be touched on the main thread, so the result is handled after
                // switching back from IO.
                withContext(Dispatchers.Main) {
                    binding.submitButton.isEnabled = true
                    binding.submitButton.text = "立即提交"
                    if (success) {
                        Toast.makeText(this@FeedbackActivity, "提交成功，感谢您的反馈！", Toast.LENGTH_SHORT).show()
                        // 清空表单
                        resetForm()
                    } else {
                        Toast.makeText(this@FeedbackActivity, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Restores the button the same way as the normal path, so the form stays usable
                // after an exception.
                withContext(Dispatchers.Main) {
                    binding.submitButton.isEnabled = true
                    binding.submitButton.text = "立即提交"
                    Toast.makeText(this@FeedbackActivity, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private suspend fun sendFeedback(errorType: Int, content: String): Boolean {
        return try {
            val baseUrl = AppConfigHelper.getFeedbackUrl(this)
            // The device id is ensured before the request is built, and sent with it.
            val deviceId = DeviceIdStore.getInstance().ensureDeviceId()
            val json = JSONObject().apply {
                put("errorType", errorType)
                put("content", content)
                // A null device id is sent as an empty string, so the deviceCode field is always
                // present in the body.
                put("deviceCode", deviceId ?: "")
            }
            val url = "$baseUrl/vc/api/com.qingmanvideo.app/app-feedback"
            val result = NetworkUtils.post(url, json.toString(),
                mapOf("Content-Type" to "application/json; charset=utf-8"))
            // Any exception from the config lookup, the device id or the post becomes false
            // through the catch below, so submit sees one failure signal.
            result.isSuccess
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun resetForm() {
        binding.feedbackContent.setText("")
        // Selecting type 1 resets both selectedType and the highlighting to the first option,
        // matching the initial state.
        selectType(1) // 重置选择为"内容报错"
        binding.charCount.text = "0/200"
    }
}
