/*
 * Builds a promotion screen from the app config address and the stored device id. It shows a
 * referral count fetched from a server, renders a QR code, copies a link string and shares a
 * generated PNG through the system chooser. onCreateView inflates the binding, and onViewCreated
 * then calls setupUI, which registers the click handlers and starts the count request and QR
 * rendering in lifecycleScope. Every path reads views through binding, which only exists between
 * onCreateView and onDestroyView. The link text is built the same way in copyPromotionLink and
 * shareCompositeImage, so the two must be changed together.
 */
package com.belmenia.app.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belmenia.app.databinding.FragmentShareBinding
import com.belmenia.app.utils.NetworkUtils

import app.settings.AppConfigHelper
import app.settings.QrCodeGenerator
import app.settings.ShareImageGenerator
import app.startup.DeviceIdStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareFragment : Fragment() {
    
    /**
     * Holds the inflated layout while the view exists and is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: FragmentShareBinding? = null
    /**
     * Throws NullPointerException when read while _binding is null, so it must only be used while
     * the view exists.
     */
    private val binding get() = _binding!!
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShareBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy; any later binding access throws.
        _binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView so the binding is already assigned when setupUI
        // reads it.
        setupUI()
    }
    
    private fun setupUI() {
        setupStatusBarPadding()
        // 设置查看推广人数按钮
        binding.promotionCount.setOnClickListener {
            val intent = Intent(requireContext(), com.belmenia.app.ui.activity.PromotionListActivity::class.java)
            startActivity(intent)
        }
        
        // 加载推广数量
        fetchPromotionCount()
        
        // 生成推广链接二维码
        generatePromotionQRCode()
        
        // 复制推广链接按钮事件
        binding.copyLinkButton.setOnClickListener {
            copyPromotionLink()
        }
        
        // 分享图片按钮事件
        binding.shareImageButton.setOnClickListener {
            shareCompositeImage()
        }
    }

    private fun setupStatusBarPadding() {
        // Moves the root's top padding to the system bar top inset while keeping its other
        // padding. Returning the insets unchanged lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                view.paddingLeft,
                statusBarInsets.top,
                view.paddingRight,
                view.paddingBottom
            )
            insets
        }
    }

    private fun fetchPromotionCount() {
        lifecycleScope.launch {
            try {
                // 设置默认推广人数为0
                binding.promotionCount.text = "已推广：0人"
                
                // 获取设备ID
                val deviceId = DeviceIdStore.getInstance().getDeviceId()
                
                // Without a device id there is nothing to query, and the default text stays.
                if (deviceId == null) {
                    return@launch
                }
                
                // 获取API URL
                val otherUrl = AppConfigHelper.getOtherUrl(requireContext())
                
                // An empty configured base address skips the request.
                if (otherUrl.isEmpty()) {
                    return@launch
                }
                
                val apiUrl = "$otherUrl/vc/api/com.qingmanvideo.app/user/get-recommend-count"
                
                // 构建请求体
                val requestBody = JsonObject().apply {
                    // The body is a single JSON field, for example {"deviceCode": "<id>"}.
                    addProperty("deviceCode", deviceId)
                }.toString()
                
                // 发送请求
                val headers = mapOf("Content-Type" to "application/json")
                val response = NetworkUtils.post(apiUrl, requestBody, headers)
                
                if (response.isSuccess) {
                    // A missing "data" member makes getAsJsonObject return null, and a missing
                    // recommendCount falls back to 0. For example, {"data":{"recommendCount":5}}
                    // ends up as a count of 5.
                    val jsonObject = Gson().fromJson(response.body, JsonObject::class.java)
                    val data = jsonObject.getAsJsonObject("data")
                    val recommendCount = data?.get("recommendCount")?.asInt ?: 0
                    val adFreeDays = data?.get("adFreeDays") ?: 0
                    
                    // 在UI线程中更新UI
                    withContext(Dispatchers.Main) {
                        // 设置点击事件
                        binding.promotionCount.setOnClickListener {
                            val intent = Intent(requireContext(), com.belmenia.app.ui.activity.PromotionListActivity::class.java)
                            startActivity(intent)
                        }
                        // 更新UI
                        binding.promotionCount.text = "已推广：${recommendCount}人"
                    }
                }
            } catch (e: Exception) {
                // 获取失败时保持默认显示
            }
        }
    }
    
    private fun generatePromotionQRCode() {
        lifecycleScope.launch {
            try {
                // The config lookup, device id read and QR creation run on the IO dispatcher, and
                // only the bitmap comes back to the main thread.
                val qrBitmap = withContext(Dispatchers.IO) {
                    // 获取应用官网地址和设备ID
                    val appGuangwang = AppConfigHelper.getAppGuangwang(requireContext())
                    val deviceId = DeviceIdStore.getInstance().getDeviceId()
                    // Substitutes "unknown" so the QR code is still built when no device id is
                    // stored.
                    val deviceIdParam = deviceId ?: "unknown"

                    // 生成二维码
                    QrCodeGenerator.createQrCode(appGuangwang, deviceIdParam, 400)
                }

                // A null result leaves the image view as it was.
                if (qrBitmap != null) {
                    binding.qrCodeImage.setImageBitmap(qrBitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    private fun copyPromotionLink() {
        try {
            // 获取应用官网地址和设备ID
            val appGuangwang = AppConfigHelper.getAppGuangwang(requireContext())
            val deviceId = DeviceIdStore.getInstance().getDeviceId() ?: "unknown"
            // Appends "/#@#" and the device id to the configured address; for address A and id 42
            // the result is "A/#@#42".
            val promotionLink = "$appGuangwang/#@#$deviceId"

            // 复制到剪贴板
            val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The first argument is the clip's user-visible label, and the link is the copied
            // text.
            val clipData = ClipData.newPlainText("推广链接", promotionLink)
            clipboardManager.setPrimaryClip(clipData)

            // 显示成功提示
            android.widget.Toast.makeText(requireContext(), "推广链接已复制到剪贴板", android.widget.Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any failure in the config read or the clipboard call is logged and reported with a
            // toast.
            e.printStackTrace()
            android.widget.Toast.makeText(requireContext(), "复制失败，请重试", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun shareCompositeImage() {
        lifecycleScope.launch {
            // 显示进度条
            val progressDialog = try {
                ProgressDialog(requireContext()).apply {
                    setMessage("正在生成分享图片...")
                    // Non-cancellable, so the dialog stays until one of the two dismiss calls
                    // below.
                    setCancelable(false)
                    show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(requireContext(), "分享失败：${e.message}", Toast.LENGTH_SHORT).show()
                return@launch
            }

            try {
                // Returns the saved file, which is null when no composite image was made, together
                // with the link text in the same format as copyPromotionLink.
                val (imageFile, promotionLink) = withContext(Dispatchers.IO) {
                    // 获取应用官网地址和设备ID
                    val appGuangwang = AppConfigHelper.getAppGuangwang(requireContext())
                    val deviceId = DeviceIdStore.getInstance().getDeviceId() ?: "unknown"

                    // 生成二维码和合成图片
                    val qrBitmap = QrCodeGenerator.createQrCode(appGuangwang, deviceId, 400)
                    val compositeBitmap = ShareImageGenerator.createShareImage(
                        requireContext(),
                        qrBitmap,
                        800
                    )
                    // Saves only a non-null composite image; otherwise file stays null and the
                    // else branch shows an error.
                    val file = compositeBitmap?.let { ShareImageGenerator.saveBitmapAsPng(requireContext(), it, "qingmandao_share") }
                    // 释放bitmap内存
                    qrBitmap?.recycle()
                    compositeBitmap?.recycle()
                    Pair(file, "$appGuangwang/#@#$deviceId")
                }

                // 关闭进度条
                progressDialog.dismiss()

                // Checks existence as well as null before building a content URI for the file.
                if (imageFile != null && imageFile.exists()) {
                    // 分享图片
                    val fileUri = FileProvider.getUriForFile(
                        requireContext(),
                        "${requireContext().packageName}.fileprovider",
                        imageFile
                    )

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/png"
                        putExtra(Intent.EXTRA_STREAM, fileUri)
                        putExtra(Intent.EXTRA_TEXT, "来自悦看的分享，官网地址：$promotionLink")
                        // Grants the receiving app temporary read access to the content URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    startActivity(Intent.createChooser(shareIntent, "分享到"))

                    // 2分钟后删除文件
                    lifecycleScope.launch {
                        // 2 × 60 × 1000 = 120000 ms.
                        delay(2 * 60 * 1000L) // 2分钟
                        ShareImageGenerator.deleteFile(imageFile)
                    }
                } else {
                    Toast.makeText(requireContext(), "图片生成失败，请重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any failure closes the dialog and shows the exception message.
                e.printStackTrace()
                progressDialog.dismiss()
                Toast.makeText(requireContext(), "分享失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
