/*
 * Shows a dialog with a QR code for an invite link built from the device's ANDROID_ID, and buttons
 * to copy that link or share the code as an image. showDialog inflates the view, fills the
 * lateinit view fields and calls bindButtons, which starts QR generation on a background coroutine
 * and wires the clicks. Sharing reads back whatever bitmap the image view holds, draws it onto a
 * larger white canvas, saves it as a PNG in the cache directory and passes it to a chooser through
 * a FileProvider URI. showDialog must run before any other method, because the others read the
 * view fields.
 */
package app.dialogs

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.belmenia.app.R

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QrShareDialog(val context: Context) {
    
    /**
     * These are set only in showDialog; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var qrCodeImage: ImageView
    lateinit var copyLinkButton: Button
    lateinit var shareImageButton: Button
    var dialog: Dialog? = null
    
    fun showDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.A, null)
        qrCodeImage = view.findViewById(R.id.c3)
        copyLinkButton = view.findViewById(R.id.P0)
        shareImageButton = view.findViewById(R.id.H3)
        
        val closeButton = view.findViewById<View>(R.id.J0)
        
        // This has to come after the findViewById calls, because bindButtons reads the lateinit
        // fields.
        bindButtons()
        
        // The listener reads the dialog field only when it is clicked, after the field has been
        // assigned below.
        closeButton.setOnClickListener {
            dialog?.dismiss()
        }
        
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        
        dialog?.show()
    }
    
    fun bindButtons() {
        // Generation runs asynchronously, so a share tapped before it finishes finds no image;
        // snapshotQrBitmap then returns null and the share reports failure.
        generateQrCode()
        
        copyLinkButton.setOnClickListener {
            copyLink()
        }
        
        shareImageButton.setOnClickListener {
            shareQrImage()
        }
    }
    
    fun copyLink() {
        try {
            // The link is built here and again in generateQrCode. The copied text matches the
            // encoded QR content only while both strings stay the same.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val inviteLink = "https://www.appsite.example/download?ref=$deviceId"
            
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("推广链接", inviteLink)
            clipboard.setPrimaryClip(clip)
            
            Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show()
        }
    }
    
    fun generateQrCode() {
        // This scope is not tied to any lifecycle, so the job keeps running even if the dialog
        // closes first.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                val inviteLink = "https://www.appsite.example/download?ref=$deviceId"
                val bitMatrix = QRCodeWriter().encode(inviteLink, BarcodeFormat.QR_CODE, 512, 512)
                val width = bitMatrix.width
                val height = bitMatrix.height
                // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                // This sets one pixel at a time: a 512x512 matrix means 262,144 setPixel calls, so
                // the work stays off the main thread.
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                    }
                }
                withContext(Dispatchers.Main) { qrCodeImage.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) { Toast.makeText(context, "二维码生成失败", Toast.LENGTH_SHORT).show() }
            }
        }
    }
    
    fun snapshotQrBitmap(): Bitmap? {
        return try {
            val drawable = qrCodeImage.drawable ?: return null
            // Copies the drawable at its intrinsic size into a new ARGB bitmap. A drawable with no
            // intrinsic size reports -1, which makes createBitmap throw; the catch then returns
            // null.
            val bmp = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bmp)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bmp
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Scales the QR code to 400x400 and draws it at (100,150) on a 600x800 white canvas. That
     * leaves 100 px on each side, 150 px above and 250 px below.
     */
    fun drawShareImage(qrCodeBitmap: Bitmap): Bitmap {
        val width = 600
        val height = 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The literal is a Long, so toInt is needed to pass it as an opaque white ARGB int.
        canvas.drawColor(0xFFFFFFFF.toInt())
        val scaledQrCode = Bitmap.createScaledBitmap(qrCodeBitmap, 400, 400, true)
        canvas.drawBitmap(scaledQrCode, 100f, 150f, null)
        return bitmap
    }
    
    fun shareQrImage() {
        // The progress dialog can't be cancelled by the user; each branch below dismisses it on
        // the main thread.
        val progressDialog = AlertDialog.Builder(context)
            .setMessage("正在生成分享图片...")
            .setCancelable(false)
            .create()
        progressDialog.show()
        
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val qrBitmap = snapshotQrBitmap()
                if (qrBitmap != null) {
                    val shareBitmap = drawShareImage(qrBitmap)
                    // Each share gets its own file. Earlier shares' images are deleted here, not on
                    // a timer: the receiving app may read its image long after the chooser closes.
                    context.cacheDir.listFiles { f -> f.name.startsWith("share_qr_") }?.forEach { it.delete() }
                    // The timestamp in the name gives each share its own file.
                    val file = File(context.cacheDir, "share_qr_${System.currentTimeMillis()}.png")
                    val outputStream = java.io.FileOutputStream(file)
                    // use closes the stream even if compress throws; PNG is lossless, so the
                    // quality value of 100 has no effect.
                    outputStream.use { shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "image/*"
                            // The authority has to match a FileProvider declared with a path that
                            // covers cacheDir. Otherwise getUriForFile throws, and the catch below
                            // reports the error.
                            val uri = FileProvider.getUriForFile(
                                context, "${context.packageName}.fileprovider", file
                            )
                            putExtra(Intent.EXTRA_STREAM, uri)
                            // Lets the receiving app read this content URI without any file
                            // permission of its own.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(Intent.createChooser(intent, "分享二维码"))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        Toast.makeText(context, "生成分享图片失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any failure while writing the file, building the URI or starting the chooser
                // ends here and shows the exception message.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    Toast.makeText(context, "分享失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
