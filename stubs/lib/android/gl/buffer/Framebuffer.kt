// Stand-in for the renderer's framebuffer: keeps its size; binding goes to GLES20.
package lib.android.gl.buffer

import android.opengl.GLES20
import rs.lib.mp.display.Renderer

class Framebuffer(val renderer: Renderer, width: Int, height: Int) {
    var width = width
        private set
    var height = height
        private set
    private val ids = IntArray(1)

    fun configureAttachment(index: Int, format: Int, type: Int, filter: Int) {
        GLES20.glGenFramebuffers(1, ids, 0)
    }

    fun bind() = GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0])

    fun unbind() = GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

    fun checkStatus(tag: String) = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
}
