// Stand-in for the landscape engine's stage (the GL engine and its renderer are outside this
// project): it holds the parts the app drives - renderer with landscape and screen panel, engine
// ticker and updater, frame renderer, frame buffer, load task - and "loads" a landscape at once.
package yo.lib.gl.stage

import android.opengl.GLES20
import javax.microedition.khronos.opengles.GL10
import lib.android.gl.buffer.Framebuffer
import rs.lib.mp.RsLib
import rs.lib.mp.display.Renderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.gl.stage.landscape.core.Landscape

class YoStage {
    val renderer = StageRenderer()
    val engine = Engine()
    val stageRenderer = FrameRenderer()
    val frameBuffer = Framebuffer(renderer, 64, 64)
    val loadTask = LoadTask()

    fun loadLandscape(landscapeId: String): LandscapeProvider {
        val provider = LandscapeProvider(landscapeId)
        renderer.landscape.id = landscapeId
        RsLib.mainThreadController.post { provider.onFinishSignal.dispatch(null) }
        return provider
    }
}

class StageRenderer : Renderer() {
    val landscape = Landscape()
    val screen = Screen()
}

class Screen {
    val panel = Panel()
}

class Panel {
    var opened = false
        private set

    fun setOpen(value: Boolean) {
        opened = value
    }
}

class Engine {
    val updater = Updater()
    val ticker = Ticker()
}

class Ticker {
    var isPlay = true
}

class Updater {
    /** The engine has no pending changes to process here. */
    fun update() = Unit
}

class FrameRenderer {
    fun onDrawFrame(gl: GL10?) = GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
}

class LoadTask {
    val onFinish = Signal<Any?>()

    fun isRunning() = false
}

class LandscapeProvider(val landscapeId: String) {
    val onFinishSignal = Signal<Event?>()
}
