// Stand-in for the renderer's shader loader: builds a program from the shader source in the app's
// assets, with a #define line for each macro before it.
package rs.lib.mp.graphics.shader

import lib.android.ContextHolder
import rs.lib.mp.display.Renderer

class ShaderLoader {
    fun load(renderer: Renderer, path: String, macros: Set<String>): ShaderProgram {
        val source = ContextHolder.getInstance().context.assets.open(path).bufferedReader().use { it.readText() }
        val defines = macros.joinToString("") { "#define $it\n" }
        return ShaderProgram(path, macros.toSet(), defines + source)
    }
}
