// Stand-in for the app's GL renderer (the engine is outside this project): it hands out the
// shader loader; the GL calls themselves run on whatever GLES the host gives.
package rs.lib.mp.display

import rs.lib.mp.graphics.shader.ShaderLoader

open class Renderer {
    private val shaderLoader = ShaderLoader()

    fun getShaderLoader() = shaderLoader
}
