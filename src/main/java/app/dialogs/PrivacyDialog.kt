/*
 * Shows a consent dialog that the back key and outside taps cannot close. It has fixed text, two
 * clickable links that open WebViewActivity, and accept and reject buttons whose actions the
 * caller supplies. init sets up the window and then calls bindViews, which fills the text, applies
 * the link spans and wires both buttons. The buttons read the listener fields only at click time,
 * so setters called after construction still take effect. With no listener set, a button just
 * dismisses the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.belmenia.app.R
import com.belmenia.app.WebViewActivity

/**
 * 悦看隐私协议政策对话框。
 *
 * - 点击"隐私政策/用户协议"时，通过 `Intent` 打开 `WebViewActivity` 并传入标题与 `URL`；
 * - 点击同意按钮执行 `acceptListener`，若未设置则关闭对话框；
 * - 点击拒绝按钮执行 `rejectListener`，若未设置则关闭对话框。
 *
 * @param context 上下文对象
 */
class PrivacyDialog(private val context: Context) : Dialog(context) {

    /**
     * Null until a setter runs, and checked on every click rather than captured at bind time.
     */
    private var acceptListener: (() -> Unit)? = null
    private var rejectListener: (() -> Unit)? = null

    init {
        // 去掉默认标题栏与系统背景
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 系统 API：Dialog.requestWindowFeature(int): Boolean
        setContentView(R.layout.D) // 使用自定义布局
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 系统 API：Window.setBackgroundDrawable(Drawable)
        // Together with the next line, this leaves the two buttons, or the caller, as the only
        // ways to close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        bindViews()
    }

    /**
     * 设置拒绝按钮回调。
     */
    fun setRejectListener(listener: () -> Unit): PrivacyDialog {
        // Replaces any earlier listener and returns this so the calls can be chained.
        rejectListener = listener
        return this
    }

    /**
     * 设置同意按钮回调。
     */
    fun setAcceptListener(listener: () -> Unit): PrivacyDialog {
        acceptListener = listener
        return this
    }

    /**
     * 为内容中的“《悦看隐私政策》”和“《悦看用户协议》”设置可点击文字，
     * 点击后打开 `WebViewActivity`。
     */
    fun applyLinkSpans(view: TextView) {
        // The span ranges come from indexOf on this same string, so each bracketed title must
        // appear here exactly as written below.
        val fullText = "为确保您正常使用悦看请仔细阅读《悦看隐私政策》与《悦看用户协议》了解详细信息。如您同意，请点击同意开始接受我们的服务。"
        val spannable = SpannableString(fullText)

        // 设置隐私政策链接样式
        val privacyStart = fullText.indexOf("《悦看隐私政策》")
        // The span covers the whole bracketed title, from its start index to that index plus the
        // title's length.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebView("悦看隐私政策", context.getString(R.string.docs_url) + "/api/yinsi.html")
            }

            // Overriding this forces blue underlined text instead of the default link styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = true
            }
        }, privacyStart, privacyStart + "《悦看隐私政策》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置用户协议链接样式
        val agreementStart = fullText.indexOf("《悦看用户协议》")
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The link is the docs_url string resource with a fixed page path appended.
                openWebView("悦看用户协议", context.getString(R.string.docs_url) + "/api/yonghu.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = true
            }
        }, agreementStart, agreementStart + "《悦看用户协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Setting LinkMovementMethod is what lets the ClickableSpans receive touches; without it
        // the links render but do nothing.
        view.text = spannable
        // 让 TextView 支持链接可点击
        view.movementMethod = android.text.method.LinkMovementMethod.getInstance() // 系统 API：LinkMovementMethod
    }

    /**
     * 统一的 WebView 打开方法，简化调用参数。
     */
    fun openWebView(title: String, url: String) {
        // The title and URL travel as extras under the keys extra_title and extra_url, and the
        // activity starts from the dialog's constructor context.
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("extra_title", title)
        intent.putExtra("extra_url", url)
        context.startActivity(intent)
    }

    /**
     * 绑定布局中的视图与按钮事件。
     */
    private fun bindViews() {
        // These lookups work because init has already called setContentView.
        val titleTv = findViewById<TextView>(R.id.A5)
        val contentTv = findViewById<TextView>(R.id.J4)
        val privacyTv = findViewById<TextView>(R.id.c5)
        val acceptBtn = findViewById<Button>(R.id.S)
        val rejectBtn = findViewById<Button>(R.id.M)

        // 文案设置
        titleTv.text = "悦看隐私协议政策"
        contentTv.text =
            "欢迎使用\"悦看\"，在您使用本APP服务之前，请充分理解\"用户协议\"和\"隐私政策\"各条款，我们将严格按照您同意的各项条款收集、使用您的个人信息，以便为您提供更好的服务。"

        // 应用可点击链接
        applyLinkSpans(privacyTv)

        // 事件绑定
        acceptBtn.setOnClickListener {
            // A set listener replaces the dismiss entirely, so the caller's callback must close
            // the dialog itself if that is wanted.
            if (acceptListener != null) acceptListener!!.invoke() else dismiss()
        }
        rejectBtn.setOnClickListener {
            if (rejectListener != null) rejectListener!!.invoke() else dismiss()
        }
    }
}
