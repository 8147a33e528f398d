package yo.lib.mp.gl.landscape.model

class LandscapeManifest(val name: String?)

/**
 * A landscape by id; a remote one's id is the address of its folder on the server.
 */
class LandscapeInfo(val id: String, private val manifest: LandscapeManifest?) {
    @JvmField
    val hasManifest = manifest != null

    fun getManifest() = checkNotNull(manifest)

    companion object {
        fun isRemote(id: String?) = id != null && (id.startsWith("http://") || id.startsWith("https://"))
    }
}
