/*
 * Shows a modal download dialog with a status line, a horizontal progress bar from 0 to 100 and a
 * percent label, all built in code. Callers update it through setProgress, setStatus and
 * showError. setProgress switches the status to the completion message once progress reaches 100.
 * showError turns the status orange and lets the user dismiss the dialog again.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 下载进度弹框
 * 显示下载进度条和下载状态
 */
class DownloadProgressDialog(context: Context) : Dialog(context) {
    
    /**
     * The three views are created in init and kept as fields so the update methods can change them
     * while the dialog is showing.
     */
    private val progressBar: ProgressBar
    private val statusText: TextView
    private val percentText: TextView
    
    init {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 40)
            gravity = Gravity.CENTER
        }
        
        statusText = TextView(context).apply {
            text = "正在下载最新包..."
            textSize = 22f
            setTextColor(Color.parseColor("#ffffff"))
            gravity = Gravity.CENTER
        }
        
        // The horizontal style makes this a determinate bar; with max set to 100, the progress
        // value is the percent, so 45 fills 45% of the bar.
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 30
                bottomMargin = 20
            }
        }
        
        percentText = TextView(context).apply {
            text = "0%"
            textSize = 14f
            setTextColor(Color.parseColor("#ffffff"))
            gravity = Gravity.CENTER
        }
        
        layout.addView(statusText)
        layout.addView(progressBar)
        layout.addView(percentText)
        
        setContentView(layout)
        
        // 让Dialog更宽一点
        window?.apply {
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            val layoutParams = android.view.WindowManager.LayoutParams()
            // The window is 80% of the screen width in pixels; a 1080 px wide screen gives 864 px.
            layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
            layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            setLayout(layoutParams.width, layoutParams.height)
        }
        
        // Back presses and outside touches can't close the dialog while it downloads; only
        // showError turns both back on.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
    
    /**
     * 更新下载进度
     */
    fun setProgress(progress: Int) {
        // The value is not clamped here: ProgressBar limits the fill to 0..max, but the label
        // prints whatever number is passed, such as 120%.
        progressBar.progress = progress
        percentText.text = "$progress%"
        // Any value of 100 or more overwrites the status text, including a message set earlier
        // through setStatus.
        if (progress >= 100) {
            statusText.text = "下载完成，准备安装..."
        }
    }
    
    /**
     * 设置状态文本
     */
    fun setStatus(status: String) {
        statusText.text = status
    }
    
    /**
     * 显示下载失败
     */
    fun showError(error: String) {
        statusText.text = "下载失败: $error"
        statusText.setTextColor(Color.parseColor("#FF5722"))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
