/*
 * Round-trips a QR code: createQrCode draws a 300-pixel bitmap for a URL and a device id, and
 * ZXing's QRCodeReader decodes its pixels back to text.
 */
package app.settings

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeGeneratorTest {
    @Test
    fun encodedQrDecodesToTheShareLink() {
        val bmp = QrCodeGenerator.createQrCode("http://site.test", "dev-42", 300)!!
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val source = RGBLuminanceSource(bmp.width, bmp.height, px)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        // The expected text has a slash added after the host, then "#@#", then the id.
        assertEquals("http://site.test/#@#dev-42", text)
    }
}
