// Stand-in for the renderer's program disposal.
package rs.lib.mp.graphics.shader

object ProgramUtils {
    @JvmStatic
    fun dispose(loader: ShaderLoader, program: ShaderProgram?) {
        program?.isDisposed = true
    }
}
