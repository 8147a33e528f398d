/*
 * Tests the quad drawer's vertex layout and the shader program cache. Loading an UPDATE program
 * also builds an INIT program with an extra INIT macro, and reloading disposes both old programs.
 * setFramebufferSize makes a square framebuffer, and a call below SDK 18 must not throw. Private
 * state is read by reflection.
 */
package rs.lib.mp.gl.shader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import lib.android.gl.buffer.Framebuffer;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.Transform;
import rs.lib.mp.graphics.shader.ShaderProgram;
import yo.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShaderProgramCacheTest {
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void quadDrawerPutsCornersInStripOrder() throws Exception {
        QuadDrawer drawer = new QuadDrawer();
        drawer.draw(new Transform(1, 2, 3, 4), new Transform(0, 0, 1, 1));
        FloatBuffer buffer = field(drawer, "buffer");
        float[] floats = new float[16];
        buffer.position(0);
        buffer.get(floats);
        // Four vertices of x, y, u, v in strip order: (x1,y1), (x2,y1), (x1,y2), (x2,y2). Position
        // (1, 2) with size (3, 4) spans x from 1 to 4 and y from 2 to 6. Transform (0, 0, 1, 1)
        // gives u and v from 0 to 1.
        assertArrayEquals(new float[] {1, 2, 0, 0, 4, 2, 1, 0, 1, 6, 0, 1, 4, 6, 1, 1}, floats, 0f);
    }

    @Test
    public void updateLoadsInitWithItsMacroAndDisposesOldPrograms() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShaderProgramCache cache = new ShaderProgramCache(new Renderer());
        cache.loadProgram(ShaderProgramCache.ProgramType.UPDATE, "shaders/quad.glsl", Set.of("A"));
        ShaderProgram[] programs = field(cache, "programs");
        // programs is indexed by each ProgramType's code.
        ShaderProgram update = programs[ShaderProgramCache.ProgramType.UPDATE.getCode()];
        ShaderProgram init = programs[ShaderProgramCache.ProgramType.INIT.getCode()];
        assertEquals(Set.of("A"), update.getMacros());
        assertEquals(Set.of("A", "INIT"), init.getMacros());
        // Macros are prepended to the source as #define lines, including INIT.
        assertTrue(init.getSource().startsWith("#define "));
        assertTrue(init.getSource().contains("#define INIT\n"));

        cache.loadProgram(ShaderProgramCache.ProgramType.UPDATE, "shaders/quad.glsl", Set.of("A"));
        // update and init still refer to the old programs, so the reload must have disposed both.
        assertTrue(update.isDisposed() && init.isDisposed());

        // One size sets both sides: 256 gives a 256 by 256 framebuffer.
        cache.setFramebufferSize(256);
        Framebuffer framebuffer = field(cache, "framebuffer");
        assertEquals(256, framebuffer.getWidth());
        assertEquals(256, framebuffer.getHeight());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final, so it is changed by reflection. The finally restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            // below SDK 18 there is no framebuffer to resize
            new ShaderProgramCache(new Renderer()).setFramebufferSize(64);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
