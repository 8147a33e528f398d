/*
 * Copies a rectangle of the bound GL framebuffer into an ARGB_8888 bitmap through a direct buffer.
 */
package rs.lib.android.bitmap

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

object BitmapUtil {
    /** Reads a rectangle of the bound GL framebuffer into a new bitmap. */
    fun readPixels(x: Int, y: Int, width: Int, height: Int): Bitmap {
        // Four bytes per pixel, matching RGBA unsigned-byte reads.
        val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        buffer.rewind()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // ARGB_8888 keeps each pixel as RGBA bytes, the order glReadPixels wrote.
        bitmap.copyPixelsFromBuffer(buffer)
        return bitmap
    }
}
