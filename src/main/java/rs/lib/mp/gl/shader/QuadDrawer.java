/*
 * Draws one textured quad from client-side memory. Each call writes four interleaved vertices,
 * with position taken from one Transform and texture coordinate from the other, into a reused
 * buffer, then issues a triangle strip through attribute slots 0 and 1.
 */
package rs.lib.mp.gl.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import lib.android.util.BufferUtils;

import rs.lib.mp.display.Transform;

public final class QuadDrawer
{
    private final int vertexCount;
    private FloatBuffer buffer;

    public QuadDrawer() {
        this.vertexCount = 4;
        // Four vertices of four floats each: x, y, u, v.
        this.buffer = BufferUtils.Companion.createFloatBuffer(this.vertexCount * 4);
    }

    public final void draw(final Transform transform, final Transform texTransform) {
        // Each vertex pairs transform and texTransform values from the same getters, so position
        // and texture corner stay aligned.
        final float[] vertices = { transform.getLeft(), transform.getTop(), texTransform.getLeft(), texTransform.getTop(), transform.getRight(), transform.getTop(), texTransform.getRight(), texTransform.getTop(), transform.getLeft(), transform.getBottom(), texTransform.getLeft(), texTransform.getBottom(), transform.getRight(), transform.getBottom(), texTransform.getRight(), texTransform.getBottom() };
        this.buffer.rewind();
        this.buffer.put(vertices);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(1);
        // put leaves the position at 16, so it is reset to 0 for attribute 0 and then set to 2 so
        // attribute 1 starts 8 bytes in; both use a 16-byte stride.
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, this.buffer.position(0));
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, this.buffer.position(2));
        // 4 vertices give two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
        // Attributes are disabled again so later draws start without them enabled.
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glDisableVertexAttribArray(0);
    }
}
