package lib.android.util

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class BufferUtils {
    companion object {
        /** A direct FloatBuffer of n floats in the platform's byte order, as GL reads it. */
        fun createFloatBuffer(n: Int): FloatBuffer =
            ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
