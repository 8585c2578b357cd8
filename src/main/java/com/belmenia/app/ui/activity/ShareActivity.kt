/*
 * Shows a share screen that fills in a promotion count from a form POST, draws a QR code from the
 * configured site address and the device id, and offers copying a link or sharing a generated PNG.
 * onCreate inflates the binding, then setupUI applies window insets, starts the two loading
 * coroutines and wires the buttons; every later step reads the binding, so it must be assigned
 * first. The device id is read from DeviceIdStore in each method. The QR code, clipboard link and
 * share text all fall back to "unknown" when the id is null. Coroutine work runs in
 * lifecycleScope, so it stops when the activity is destroyed.
 */
package com.belmenia.app.ui.activity

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belmenia.app.databinding.ShareActivityBinding
import com.belmenia.app.utils.NetworkUtils
import app.settings.AppConfigHelper
import app.settings.QrCodeGenerator
import app.settings.ShareImageGenerator
import app.startup.DeviceIdStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享页面：展示推广人数及二维码，支持复制推广链接和分享图片。
 */
class ShareActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate before setupUI runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ShareActivityBinding
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ShareActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupUI()
    }
    
    /**
     * 沉浸式：状态栏透明 + 状态栏图标/文字浅色，顶部留出系统栏高度。
     */
    private fun setupWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, binding.root).apply {
            isAppearanceLightStatusBars = false
        }
        // Pads only the top by the system bar height and keeps the existing padding on the other
        // sides. It returns the insets without consuming them, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, view.paddingBottom)
            insets
        }
    }
    
    private fun setupUI() {
        setupWindowInsets()
        // 返回按钮
        binding.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        
        // 加载统计信息
        loadPromotionCount()
        
        // 加载二维码
        loadQrCode()
        
        // 复制链接按钮
        binding.copyLinkButton.setOnClickListener {
            copyShareLink()
        }
        
        // 分享图片按钮
        binding.shareImageButton.setOnClickListener {
            shareImage()
        }
    }
    
    fun loadPromotionCount() {
        lifecycleScope.launch {
            try {
                // 显示默认值
                binding.promotionCount.text = "已推广：0人"
                
                // 获取设备码
                val deviceId = DeviceIdStore.getInstance().getDeviceId() ?: return@launch
                
                // 获取接口基础地址
                val baseUrl = AppConfigHelper.getOtherUrl(this@ShareActivity)
                // An empty base URL ends the load quietly, leaving the zero count shown.
                if (baseUrl.isEmpty()) {
                    return@launch
                }
                
                // 请求接口获取推广人数
                val url = "$baseUrl/gettuijian"
                val postData = "biaoshifu=$deviceId"
                val headers = mapOf(
                    "Content-Type" to "application/x-www-form-urlencoded"
                )
                
                val result = NetworkUtils.post(url, postData, headers)
                
                // 请求失败时保持默认值
                if (result.isSuccess) {
                    val parsed = Gson().fromJson(result.body, JsonObject::class.java)
                    val responseData = parsed.getAsJsonObject("responseData")
                    // A missing responseData object or renshu field yields 0, so a body of
                    // {"responseData":{}} shows 0人. A body that cannot be parsed throws, and the
                    // catch leaves the default text.
                    val renshu = responseData?.get("renshu")?.asInt ?: 0
                    
                    // 在主线程更新 UI
                    withContext(Dispatchers.Main) {
                        binding.promotionCount.text = "已推广：${renshu}人"
                    }
                }
            } catch (e: Exception) {
                // 异常时保持默认值，不显示错误提示
            }
        }
    }
    
    fun loadQrCode() {
        lifecycleScope.launch {
            try {
                // The config lookup and the 400-pixel QR encode run on the IO dispatcher. The
                // bitmap is set on the main thread after withContext returns.
                val bitmap = withContext(Dispatchers.IO) {
                    val appGuangwang = AppConfigHelper.getAppGuangwang(this@ShareActivity)
                    val deviceId = DeviceIdStore.getInstance().getDeviceId() ?: "unknown"
                    QrCodeGenerator.createQrCode(appGuangwang, deviceId, 400)
                }
                // A null bitmap leaves whatever image the layout already shows.
                if (bitmap != null) {
                    binding.qrCodeImage.setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                // 生成失败时不更新二维码
            }
        }
    }
    
    fun copyShareLink() {
        try {
            val appGuangwang = AppConfigHelper.getAppGuangwang(this)
            val deviceId = DeviceIdStore.getInstance().getDeviceId()
            // With site address G and device id abc, the link is G/#@#abc; a null id gives
            // G/#@#unknown.
            val link = "$appGuangwang/#@#${deviceId ?: "unknown"}"
            
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("推广链接", link)
            clipboard.setPrimaryClip(clip)
            
            Toast.makeText(this, "推广链接已复制到剪贴板", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including the clipboard service cast failing, shows a retry toast
            // instead of crashing the activity.
            Toast.makeText(this, "复制失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }
    
    fun shareImage() {
        lifecycleScope.launch {
            var progressDialog: ProgressDialog? = null
            try {
                // The dialog cannot be cancelled, so the user waits until the IO block finishes or
                // fails.
                progressDialog = ProgressDialog(this@ShareActivity).apply {
                    setMessage("正在生成分享图片...")
                    setCancelable(false)
                    show()
                }
                
                val result = withContext(Dispatchers.IO) {
                    val appGuangwang = AppConfigHelper.getAppGuangwang(this@ShareActivity)
                    val deviceId = DeviceIdStore.getInstance().getDeviceId() ?: "unknown"
                    val qrBitmap = QrCodeGenerator.createQrCode(appGuangwang, deviceId, 400)
                    // A null share image skips saving, so file stays null and the failure toast is
                    // shown below.
                    val shareImage = ShareImageGenerator.createShareImage(this@ShareActivity, qrBitmap, 800)
                    val file = if (shareImage != null) {
                        ShareImageGenerator.saveBitmapAsPng(this@ShareActivity, shareImage, "qingmandao_share")
                    } else null
                    // deviceId has already been replaced by "unknown" when null, so this link
                    // matches the one copyShareLink builds.
                    val link = "$appGuangwang/#@#${deviceId}"
                    // Both bitmaps are recycled only after the PNG has been written, since only
                    // the file and the link leave this block.
                    qrBitmap?.recycle()
                    shareImage?.recycle()
                    Pair(file, link)
                }
                
                progressDialog.dismiss()
                // Clearing the reference keeps the catch block from dismissing the dialog a second
                // time.
                progressDialog = null
                val (file, link) = result
                
                if (file != null && file.exists()) {
                    // The authority must match the FileProvider declared for this package. A file
                    // outside its configured paths makes getUriForFile throw, which lands in the
                    // catch.
                    val uri: Uri = FileProvider.getUriForFile(
                        this@ShareActivity,
                        "${packageName}.fileprovider",
                        file
                    )
                    
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/png"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        putExtra(Intent.EXTRA_TEXT, "来自悦看的分享，官网地址：$link")
                        // Lets the app picked from the chooser read the content URI without
                        // needing storage permission.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    
                    startActivity(Intent.createChooser(shareIntent, "分享到"))
                    
                    // 调用系统分享后，在页面生命周期范围内延迟二分钟删除图片
                    lifecycleScope.launch {
                        // 120_000 ms is two minutes. If the activity is destroyed sooner,
                        // lifecycleScope cancels this coroutine and the file is not deleted here.
                        delay(120_000)
                        ShareImageGenerator.deleteFile(file)
                    }
                } else {
                    Toast.makeText(this@ShareActivity, "图片生成失败，请重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog?.dismiss()
                // e.message may be null, in which case the toast text ends with "null".
                Toast.makeText(this@ShareActivity, "分享失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
