/*
 * Keeps one ShaderProgram per ProgramType. On SDK 18 and later it also holds a square framebuffer
 * plus a vertex buffer and vertex array containing a unit quad. loadProgram swaps a program in
 * before disposing the old one, and loading the update program also rebuilds the init program from
 * the same source. setFramebufferSize resizes the framebuffer in place. The constructor issues GL
 * calls, so it needs a current GL context.
 */
package rs.lib.mp.gl.shader;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashSet;
import java.util.Set;

import lib.android.gl.buffer.Framebuffer;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.graphics.shader.ProgramUtils;
import rs.lib.mp.graphics.shader.ShaderProgram;

public final class ShaderProgramCache {
    private int framebufferSize;
    private Framebuffer framebuffer;
    private QuadDrawer quadDrawer;
    private boolean dirty;
    private float scale;
    private int quality;
    private Renderer renderer;
    private ShaderProgram[] programs;
    private int vertexBuffer;
    private int vertexArray;

    public ShaderProgramCache(final Renderer renderer) {
        this.renderer = renderer;
        // NUM only sizes the array to three slots; it is not itself a loadable program type.
        this.programs = new ShaderProgram[ProgramType.NUM.getCode()];
        this.framebufferSize = 128;
        this.quadDrawer = new QuadDrawer();
        this.scale = 1.0f;
        this.quality = 1;
        // The framebuffer and quad are created only here, so below this level framebuffer stays
        // null and the buffer names stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.framebuffer = new Framebuffer(this.renderer, this.framebufferSize, this.framebufferSize);
            this.framebuffer.configureAttachment(0, 4, 1, 1);
            this.framebuffer.bind();
            this.framebuffer.checkStatus("init");
            this.framebuffer.unbind();
            // 64 bytes hold 16 floats: four vertices of x, y, u, v.
            final FloatBuffer quad = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.rewind();
            // Corners span -0.5 to 0.5 around the origin with texture coordinates 0 to 1, in
            // triangle-strip order.
            quad.put(new float[] { -0.5f, -0.5f, 0.0f, 0.0f, -0.5f, 0.5f, 0.0f, 1.0f, 0.5f, -0.5f, 1.0f, 0.0f, 0.5f, 0.5f, 1.0f, 1.0f });
            final int[] array = { 0 };
            GLES20.glGenBuffers(1, array, 0);
            this.vertexBuffer = array[0];
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, quad.position(0), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES30.glGenVertexArrays(1, array, 0);
            this.vertexArray = array[0];
            // Attribute setup made while the vertex array is bound is recorded in it, so a draw
            // can later bind vertexArray alone.
            GLES30.glBindVertexArray(this.vertexArray);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(0);
            GLES20.glEnableVertexAttribArray(1);
            // interleaved position and texture coordinates, offsets in bytes
            GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, 0);
            GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, 2 * 4);
            GLES30.glBindVertexArray(0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    public final void loadProgram(final ProgramType type, final String path, final Set<String> macros) {
        // The new program is loaded before the old one is disposed; if loading throws, the old
        // program stays in its slot.
        final ShaderProgram oldProgram = this.programs[type.getCode()];
        this.programs[type.getCode()] = this.renderer.getShaderLoader().load(this.renderer, path, macros);
        ProgramUtils.dispose(this.renderer.getShaderLoader(), oldProgram);
        if (type == ProgramType.UPDATE) {
            // the init program is the update program built with the INIT macro
            final Set<String> initMacros = new LinkedHashSet<>(macros);
            initMacros.add("INIT");
            // Recursion stops after one level because INIT is not UPDATE; the copied set leaves
            // the caller's macros unchanged and keeps their order.
            this.loadProgram(ProgramType.INIT, path, initMacros);
            this.dirty = false;
        }
    }

    public final void setQuality(final int quality) {
        this.quality = quality;
    }

    public final void setFramebufferSize(final int framebufferSize) {
        this.dirty = false;
        this.framebufferSize = framebufferSize;
        // null below SDK 18, where the constructor creates no framebuffer
        if (this.framebuffer != null) {
            this.framebuffer.resize(framebufferSize, framebufferSize);
        }
    }

    public enum ProgramType
    {
        INIT(0), 
        UPDATE(1), 
        RENDER(2), 
        NUM(3);
        
        private final int code;

        private ProgramType(final int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }
}
