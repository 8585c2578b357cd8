package app.settings

import android.graphics.Bitmap
import android.graphics.Color
import d0.c
import e0.b_2
import g0.a_2

object QrCodeGenerator {
    fun toBitmap(
        matrix: b_2,
        onColor: Int,
        offColor: Int
    ): Bitmap {
        val width = matrix.k()
        val height = matrix.j()
        // Pixels are row-major: (x, y) sits at y*width + x. For example, row 2 of a 512-wide
        // matrix starts at index 1024.
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.i(x, y)) onColor else offColor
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
            val hints = hashMapOf<d0.b_2, Any>()
            // UTF-8 lets non-ASCII content encode, and MARGIN 1 keeps the quiet zone narrow.
            hints[d0.b_2.ERROR_CORRECTION] = h0.a_2.M
            hints[d0.b_2.CHARACTER_SET] = "UTF-8"
            hints[d0.b_2.MARGIN] = 1

            // 使用 ZXing 编码
            val writer = a_2()
            val matrix = writer.b(
                content,
                d0.a_2.QR_CODE,
                width,
                height,
                hints
            )

            // 转换为 Bitmap
            toBitmap(matrix, onColor, offColor)
        } catch (e: c) {
            // Any encoding failure returns null instead of throwing.
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun createQrCode( websiteUrl: String,deviceId: String, size: Int): Bitmap? {
        // websiteUrl W and deviceId D become "W/#@#D", encoded as a square of size by size.
        val qrContent = "$websiteUrl/#@#$deviceId"
        return encodeQrCode(qrContent, size, size)
    }
}
