/*
 * The download runs on a new background thread because readText blocks. LandscapeInfoCollection, a
 * plain HashMap, is changed only through posts to the main thread.
 */
package yo.lib.gl.stage.landscape

import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lib.core.Logger
import rs.lib.mp.RsLib
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection
import yo.lib.mp.gl.landscape.model.LandscapeManifest

/**
 * Downloads a remote landscape's manifest.json and registers the landscape with it;
 * onFinishSignal fires on the main thread, whether or not the download worked.
 */
class LandscapeManifestLoadTask(private val landscapeId: String) {
    @JvmField
    val onFinishSignal = Signal<Event?>()

    fun start() {
        Thread {
            try {
                // The id is the folder's address, so the manifest is that address plus
                // "/manifest.json".
                val text = URL("$landscapeId/manifest.json").readText()
                // A manifest without "name" still registers, with a null name. Invalid JSON or a
                // non-object throws and is logged.
                val name = Json.parseToJsonElement(text).jsonObject["name"]?.jsonPrimitive?.content
                RsLib.mainThreadController.post { LandscapeInfoCollection.put(LandscapeInfo(landscapeId, LandscapeManifest(name))) }
            } catch (e: Exception) {
                Logger.error("landscape manifest load failed, $landscapeId: $e")
            }
            // This is posted after the try, so listeners hear of failures too.
            RsLib.mainThreadController.post { onFinishSignal.dispatch(null) }
        }.start()
    }
}
