/*
 * Builds a shareable poster. It decodes a background resource, centres a scaled QR code on it,
 * draws a white rounded panel behind the code with a title above and a subtitle below, and returns
 * a new bitmap. Intermediate bitmaps are recycled; the caller's QR bitmap is not. Helpers save a
 * bitmap as a PNG in the cache directory and delete such a file. A null input or any failure gives
 * null.
 */
package app.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import com.belmenia.app.R
import java.io.File
import java.io.FileOutputStream

object ShareImageGenerator {

    fun createShareImage(context: Context, qrCodeBitmap: Bitmap?, qrCodeSize: Int): Bitmap? {
        if (qrCodeBitmap == null) return null
        try {
            val shareBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.share_background)
                ?: return null

            val width = shareBitmap.width
            val height = shareBitmap.height

            // Drawing goes onto a new ARGB bitmap of the background's size, because a decoded
            // resource bitmap may be immutable and a Canvas needs a mutable target.
            val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBitmap)

            canvas.drawBitmap(shareBitmap, 0f, 0f, null)

            val scaledQrBitmap = Bitmap.createScaledBitmap(qrCodeBitmap, qrCodeSize, qrCodeSize, true)

            // The code is centred; for example, a width of 1080 and a size of 500 give qrLeft 290.
            val qrLeft = (width - qrCodeSize) / 2f
            val qrTop = (height - qrCodeSize) / 2f

            // 二维码四周的白色圆角背景，上下额外留出标题和说明文字的位置
            val padding = 80f
            val bgHeight = 80f
            val bgWidth = 160f
            // The panel extends 80 px on each side of the code, 230 px above it (80+120+30) and
            // 200 px below (80+120). With qrTop 700 and size 500, it runs from 470 to 1400.
            val bgLeft = qrLeft - bgWidth/2
            val bgTop = qrTop - bgHeight - 120f - 30f
            val bgRight = qrLeft + qrCodeSize + bgWidth/2
            val bgBottom = qrTop + qrCodeSize + bgHeight + 120f

            val bgRect = RectF(bgLeft, bgTop, bgRight, bgBottom)

            val bgPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            canvas.drawRoundRect(bgRect, 16f, 16f, bgPaint)

            val titlePaint = Paint().apply {
                color = Color.BLACK
                textSize = 90f
                isAntiAlias = true
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
            }
            // The title's baseline sits 60 px above the code (padding/2 + 20), and the text rises
            // from there into the space above.
            canvas.drawText("悦看免费看漫画", width / 2f, qrTop - padding / 2 - 20f, titlePaint)

            val roundedQrBitmap = roundCorners(scaledQrBitmap, 16f)
            canvas.drawBitmap(roundedQrBitmap, qrLeft, qrTop, null)

            val subtitlePaint = Paint().apply {
                color = Color.BLACK
                textSize = 55f
                isAntiAlias = true
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
            }
            // The subtitle's baseline sits 80 px below the code (padding/2 + 40), inside the 200
            // px that the panel reserves below it.
            canvas.drawText("请使用手机浏览器扫码下载快速观看", width / 2f, qrTop + qrCodeSize + padding / 2 + 40f, subtitlePaint)

            // createScaledBitmap can return the input itself when the size already matches, so the
            // scaled copy is recycled only when it is distinct, leaving the caller's bitmap
            // usable.
            if (scaledQrBitmap != qrCodeBitmap) scaledQrBitmap.recycle()
            roundedQrBitmap.recycle()
            shareBitmap.recycle()

            return resultBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    /**
     * A white rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
     * where the mask is opaque, so the corners end up transparent. The caller owns the returned
     * bitmap.
     */
    fun roundCorners(bitmap: Bitmap, radius: Float): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }

        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        return output
    }

    /**
     * 将 Bitmap 保存为 PNG 文件到缓存目录
     *
     * @param context 上下文
     * @param bitmap 要保存的 Bitmap
     * @param fileName 文件名（不含扩展名）
     * @return 保存的文件对象，失败返回 null
     */
    fun saveBitmapAsPng(context: Context, bitmap: Bitmap, fileName: String): File? {
        return try {
            val cacheDir = context.cacheDir
            // ".png" is appended to fileName, and opening the stream truncates any existing file
            // with that name.
            val file = File(cacheDir, "$fileName.png")
            // use closes the stream even if compress throws. The quality value has no effect for
            // lossless PNG.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 删除文件
     */
    fun deleteFile(file: File?) {
        // A null file does nothing, and File.delete reports failure by returning false, which is
        // not checked here.
        file?.let {
            try {
                it.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
