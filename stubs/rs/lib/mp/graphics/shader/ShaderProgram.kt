// Stand-in for the renderer's compiled shader program: keeps its path, macros and source.
package rs.lib.mp.graphics.shader

class ShaderProgram(val path: String, val macros: Set<String>, val source: String) {
    var isDisposed = false
}
