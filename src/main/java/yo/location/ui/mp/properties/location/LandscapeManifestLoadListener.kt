package yo.location.ui.mp.properties.location

import rs.lib.mp.event.Event
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask

/**
 * Once the manifest is loaded: lets the view model load again and shows the landscape's name.
 */
class LandscapeManifestLoadListener(
    private val task: LandscapeManifestLoadTask,
    private val viewModel: LocationPropertiesViewModel,
) : (Event?) -> Unit {
    override fun invoke(event: Event?) {
        task.onFinishSignal.removeAll()
        LocationPropertiesViewModel.setLandscapeLoadTask(viewModel, null)
        LocationPropertiesViewModel.refreshLandscapeTitle(viewModel)
    }
}
