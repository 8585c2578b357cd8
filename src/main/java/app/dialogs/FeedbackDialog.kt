/*
 * Collects one feedback category for a video and posts it as JSON to a configured endpoint, with a
 * per-video cooldown stored in SharedPreferences. Construction inflates the layout, binds the
 * views and wires the listeners, so the chained setters can be called right after. setVideoInfo
 * must supply a positive id, or every submit stops at the first check. onSubmitClicked runs its
 * guards in a fixed order: id, cooldown, type, then URL. It then launches the request on a
 * main-thread scope whose children are cancelled when the dialog is dismissed.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.belmenia.app.R
import com.belmenia.app.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.settings.AppConfigHelper

/**
 * 在线反馈对话框。
 *
 * - 背景透明。
 * - 勾选框之间互斥（最多只能选择一个）。
 * - 点击"提交反馈"：
 *   - 读取视频 ID，无效时 `Toast` 提示；
 *   - 检查 `SharedPreferences` 记录中最近是否已提交：
 *     - 若在 5 分钟内已提交，提示"已提交过"并关闭；
 *     - 否则继续提交逻辑。
 *   - 校验反馈类型是否选择，否则 `Toast` 提示；
 *   - 使用协程 `launch` 在主线程调度器执行 `NetworkUtils.post`，提交到 `AppConfigHelper.getFeedbackUrl` 下的反馈接口，
 *     等待结果，`isSuccess=true` 时提示"已提交"，随后记录时间戳，`dismiss()`；
 *   - 失败时提示错误；结束后恢复按钮可点状态。
 *
 * @param context 上下文对象
 */
class FeedbackDialog(private val context: Context) : Dialog(context) {

    /**
     * Its children are cancelled in the dismiss listener, so a request still running when the
     * dialog closes is cancelled with it, while the dialog can be shown and submit again. Main
     * dispatcher lets the coroutine show Toasts and touch the button directly.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    // 共享偏好实例
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("online_feedback", Context.MODE_PRIVATE) }

    // 布局视图
    private lateinit var optStutter: CheckBox
    private lateinit var optSourceError: CheckBox
    private lateinit var optDanmaku: CheckBox
    private lateinit var optSubtitle: CheckBox
    private lateinit var optAsync: CheckBox
    private lateinit var optPolitics: CheckBox
    private lateinit var descriptionEdit: EditText
    private lateinit var confirmButton: Button

    // 互斥组：所有选项便于“单选”控制
    private lateinit var options: List<CheckBox>

    // 视频信息
    private var videoId: Int? = null
    /**
     * Sent as an empty string when null.
     */
    private var episodeName: String? = null

    // 提交冷却时间（5分钟）
    private val cooldownMillis: Long = 5 * 60 * 1000L

    /**
     * requestWindowFeature has to run before setContentView, and setContentView before bindViews,
     * because findViewById only sees views once the content is set.
     */
    init {
        // 外层 Dialog 无系统标题与默认背景，完全透明
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        setContentView(inflater.inflate(R.layout.C, null))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 系统 API：setBackgroundDrawable(Drawable)
        setCancelable(true) // 返回键可取消
        setCanceledOnTouchOutside(true) // 点击外部区域可取消

        // 绑定视图
        bindViews()

        // 监听器
        setupListeners()

        // 销毁时取消协程
        setOnDismissListener { job.cancelChildren() }
    }

    /**
     * 设置预填描述。
     */
    fun setDescription(text: String): FeedbackDialog {
        // EditText.setText(CharSequence)
        descriptionEdit.setText(text)
        // EditText.setSelection(index)
        descriptionEdit.setSelection(descriptionEdit.text.length)
        // Moving the selection to the text length puts the cursor after the prefilled text, so
        // typing appends to it.
        return this
    }

    /**
     * 设置视频信息：视频ID与分集名称。
     */
    fun setVideoInfo(videoId: Int?, episodeName: String?): FeedbackDialog {
        // A null or non-positive id is kept as given, and onSubmitClicked turns it into an
        // "invalid ID" Toast.
        this.videoId = videoId
        this.episodeName = episodeName
        return this
    }

    /**
     * 绑定布局中的视图。
     */
    private fun bindViews() {
        // These lateinit views must be assigned before setupListeners runs, since that method
        // reads options and confirmButton.
        optStutter = findViewById(R.id.L2)
        optSourceError = findViewById(R.id.K2)
        optDanmaku = findViewById(R.id.I2)
        optSubtitle = findViewById(R.id.M2)
        optAsync = findViewById(R.id.H2)
        optPolitics = findViewById(R.id.J2)
        descriptionEdit = findViewById(R.id.f1)
        confirmButton = findViewById(R.id.R)
        options = listOf(optStutter, optSourceError, optDanmaku, optSubtitle, optAsync, optPolitics)
        // 关闭按钮
        findViewById<View>(R.id.Q)?.setOnClickListener { dismiss() }
    }

    /**
     * 注册监听器，实现“类似单选”的互斥逻辑。
     */
    private fun setupListeners() {
        // Checking one box unchecks the others, and each of those unchecks calls the listener
        // again with isChecked false, which does nothing, so no loop forms. Tapping the checked
        // box again leaves none selected, and submit then rejects the form.
        options.forEach { cb ->
            cb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // 当某一项被选中时，取消其它项（互斥）
                    options.forEach { other ->
                        if (other != buttonView) other.isChecked = false
                    }
                }
            }
        }

        confirmButton.setOnClickListener {
            onSubmitClicked()
        }
    }

    /**
     * 根据选中的复选框返回对应数字类型：
     * - optStutter→1
     * - optSourceError→2
     * - optDanmaku→3
     * - optSubtitle→4
     * - optAsync→5
     * - optPolitics→6
     * 未选中任何一项时返回 null。
     */
    private fun getSelectedErrorType(): Int? {
        // The first checked box in this order wins, and at most one is checked. For example, only
        // optSubtitle checked gives 4, and none checked gives null.
        return when {
            optStutter.isChecked -> 1
            optSourceError.isChecked -> 2
            optDanmaku.isChecked -> 3
            optSubtitle.isChecked -> 4
            optAsync.isChecked -> 5
            optPolitics.isChecked -> 6
            else -> null
        }
    }

    /**
     * 提交按钮被点击时的处理逻辑。
     */
    private fun onSubmitClicked() {
        // 1) 检查视频ID有效性
        val vid = videoId ?: 0 // Elvis 运算符 `?:` 提供默认值
        // A null id becomes 0 through the Elvis default and is rejected here like any id of 0 or
        // below.
        if (vid <= 0) {
            Toast.makeText(context, "视频ID无效，无法提交", Toast.LENGTH_SHORT).show()
            return
        }

        // 2) 检查 5 分钟内是否已提交
        val lastKey = "last_feedback_${vid}"
        // The key is per video, so vid 42 reads "last_feedback_42". The default 0 means no
        // submission has been recorded.
        val lastTime = prefs.getLong(lastKey, 0L)
        val now = System.currentTimeMillis()
        // cooldownMillis is 300000. With lastTime 1000000 and now 1200000 the gap is 200000, which
        // is under the limit, so the dialog closes. At now 1300000 the gap equals the limit, the
        // check fails, and submission continues. This check comes before type validation, so a
        // repeat inside the window closes the dialog even when no type is checked.
        if (lastTime > 0 && now - lastTime < cooldownMillis) {
            Toast.makeText(context, "您的反馈已提交过，感谢你的反馈！", Toast.LENGTH_SHORT).show()
            dismiss()
            return
        }

        // 3) 校验反馈类型
        val type = getSelectedErrorType()
        if (type == null) {
            Toast.makeText(context, "请选择一个反馈类型", Toast.LENGTH_SHORT).show()
            return
        }

        // 4) 从 AppConfigHelper 获取反馈接口 URL
        val baseUrl = AppConfigHelper.getFeedbackUrl(context)
        // A blank configured URL stops the submit before the body is built or the button is
        // disabled.
        if (baseUrl.isBlank()) {
            Toast.makeText(context, "接口地址未配置", Toast.LENGTH_SHORT).show()
            return
        }
        val url = baseUrl + "/vc/api/com.qingmanvideo.app/feedback"

        // 5) 构建 JSON 请求体
        val body = JSONObject().apply {
            // The body carries three fields: the positive id, the episode name or "", and an
            // errorType from 1 to 6.
            put("videoId", vid)
            put("episodeName", episodeName ?: "")
            put("errorType", type)
        }.toString() // JSONObject.toString(): String

        // 6) 协程提交
        confirmButton.isEnabled = false
        // The button is disabled before the launch, so repeat taps can't start a second request
        // while one is in flight. The finally block re-enables it after success, failure or an
        // exception.
        scope.launch {
            try {
                val headers = mapOf("Content-Type" to "application/json")
                val response = NetworkUtils.post(url, body, headers) // suspend 函数，需在协程中调用
                // A timestamp is written only on success, so failed or thrown attempts never start
                // the cooldown.
                if (response.isSuccess) {
                    Toast.makeText(context, "反馈已提交，感谢你的反馈！", Toast.LENGTH_SHORT).show()
                    // 记录提交时间
                    prefs.edit().putLong(lastKey, System.currentTimeMillis()).apply()
                    dismiss()
                } else {
                    Toast.makeText(context, "提交失败：${response.message}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "提交异常：${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                confirmButton.isEnabled = true
            }
        }
    }
}
