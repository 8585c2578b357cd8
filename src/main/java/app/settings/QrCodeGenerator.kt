/*
 * Turns a string into a QR-code bitmap. createQrCode builds the content from a URL and a device id
 * and passes a square size to encodeQrCode. encodeQrCode sets the ZXing hints, encodes the content
 * to a BitMatrix and converts it with toBitmap. Any encoding failure gives null instead of an
 * exception.
 */
package app.settings

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeGenerator {
    fun toBitmap(
        matrix: BitMatrix,
        onColor: Int,
        offColor: Int
    ): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row at index y*width+x; with width 512, module (3,2) lands at
        // index 1027.
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.get(x, y)) onColor else offColor
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    fun encodeQrCode(
        content: String,
        width: Int = 512,
        height: Int = 512,
        onColor: Int = Color.BLACK,
        offColor: Int = Color.WHITE
    ): Bitmap? {
        return try {
            val hints = hashMapOf<EncodeHintType, Any>()
            // Medium error correction, UTF-8 so non-ASCII content encodes correctly, and a
            // one-module quiet zone instead of ZXing's wider default.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1

            // 使用 ZXing 编码
            val writer = QRCodeWriter()
            // ZXing scales the code to fill the requested size, but the matrix can come out larger
            // when that size is too small for the content.
            val matrix = writer.encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hints
            )

            // 转换为 Bitmap
            toBitmap(matrix, onColor, offColor)
        } catch (e: WriterException) {
            // This returns null for ZXing encoding errors; the general catch below also covers
            // other exceptions, such as the IllegalArgumentException ZXing raises for empty
            // content.
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun createQrCode( websiteUrl: String,deviceId: String, size: Int): Bitmap? {
        // The content joins the URL, a fixed separator and the device id. The size is used for
        // both width and height.
        val qrContent = "$websiteUrl/#@#$deviceId"
        return encodeQrCode(qrContent, size, size)
    }
}
