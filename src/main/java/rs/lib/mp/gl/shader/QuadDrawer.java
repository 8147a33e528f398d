package rs.lib.mp.gl.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import kotlin.jvm.internal.Intrinsics;

import lib.android.util.BufferUtils;

import rs.lib.mp.display.Transform;

public final class QuadDrawer
{
    private final int vertexCount;
    private FloatBuffer buffer;

    public QuadDrawer() {
        super();
        this.vertexCount = 4;
        this.buffer = BufferUtils.Companion.createFloatBuffer(this.vertexCount * 4);
    }

    public final void draw(final Transform transform, final Transform transform2) {
        Intrinsics.checkNotNullParameter(transform, "transform");
        Intrinsics.checkNotNullParameter(transform2, "tex_transform");
        // Each vertex pairs transform and tex_transform values from the same getters, so position
        // and texture corner stay aligned.
        final float[] array = { transform.getLeft(), transform.getTop(), transform2.getLeft(), transform2.getTop(), transform.getRight(), transform.getTop(), transform2.getRight(), transform2.getTop(), transform.getLeft(), transform.getBottom(), transform2.getLeft(), transform2.getBottom(), transform.getRight(), transform.getBottom(), transform2.getRight(), transform2.getBottom() };
        // Rewind so put overwrites from the start.
        this.buffer.rewind();
        this.buffer.put(array);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(1);
        // position(0) and position(2) start the two attributes at float 0 and float 2. The 16-byte
        // stride steps one vertex.
        GLES20.glVertexAttribPointer(0, 2, 5126, false, 16, this.buffer.position(0));
        GLES20.glVertexAttribPointer(1, 2, 5126, false, 16, this.buffer.position(2));
        // 5 is GL_TRIANGLE_STRIP: 4 vertices give two triangles.
        GLES20.glDrawArrays(5, 0, this.vertexCount);
        // Disabled again so later draws do not read from this client-side buffer.
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glDisableVertexAttribArray(0);
    }
}
