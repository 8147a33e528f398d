/*
 * Stages landscape scenes from fixed presets and saves each rendered frame as a PNG, one per
 * screenshot locale. A list dialog is built on the main thread and hands each choice to the GL
 * thread. There runMenuAction either applies a preset (time, canned weather JSON assets, panel
 * state) or runs a command. A shot sequence runs takeNext, loadPreset, the landscape and season
 * load waits, buildShotPath, requestShot, startCapture, takeShot and advanceLocale, which loops
 * back to takeNext until the last locale. Work hops between the main and GL thread controllers,
 * and the mutable fields (currentId, localeIndex, busy, running, shotName) carry state across
 * those hops.
 */
package yo.app.screenshot

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.serialization.json.JsonObject
import lib.core.DeviceInfo
import lib.core.Logger
import rs.lib.android.bitmap.BitmapUtil
import rs.lib.mp.RsLib
import rs.lib.mp.display.Point
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.locale.Localization
import rs.lib.mp.time.TimeUtils
import yo.app.MainApp
import yo.app.R
import yo.lib.android.SimpleMenuAdapter
import yo.lib.debug.DebugWeatherUtil
import yo.lib.gl.stage.landscape.context.holiday.NewYear
import yo.lib.gl.stage.landscape.core.Landscape
import yo.lib.gl.util.StorageUtil
import yo.lib.mp.model.location.Location
import yo.lib.permission.PermissionCallback

/**
 * Owns the dialogs and the per-sequence state; the nested classes are callbacks that re-enter it
 * on the GL or main thread.
 */
class LandscapeScreenshot(private val app: MainApp) {

    /**
     * Preset table behind presetMap, built once on first read; NewYear.isActive at that moment
     * decides which scenes keys "0" and "1" hold.
     */
    private val lazyPresets = lazy { buildPresets() }
    /**
     * Set by showProgressDialog and dismissed by takeShot on the main thread when a capture ends
     * or is cancelled.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Cached by showMenu so the dialog and its item list are built only once.
     */
    private var listDialog: AlertDialog? = null

    /**
     * True while a startShots sequence steps through locales; advanceLocale clears it after the
     * last locale.
     */
    private var running = false
    /**
     * Path relative to the Downloads folder, set by requestShot and read later by takeShot on the
     * main thread.
     */
    private var shotName: String? = null
    private var busy = false
    /**
     * Checked by captureBitmap between render steps; when it is true the capture returns null and
     * a Cancelled toast is shown.
     */
    private var cancelled = false
    /**
     * Ticker play state saved when the menu opens, flipped by togglePlay, and written back to the
     * ticker when the menu is dismissed.
     */
    private var playing = false
    /**
     * Index into ScreenshotLocale.localeInfos for the locale being shot; reset to 0 at sequence
     * start and after the last locale.
     */
    private var localeIndex = 0
    /**
     * Key of the selected preset in presetMap; empty until applyPreset accepts a name, and
     * startShots does nothing while it is empty.
     */
    private var currentId = ""
    /**
     * Set by enableSky so resetWeatherState knows to clear the sky override before the next preset
     * or reset.
     */
    private var skyOverridden = false

    /**
     * Passed to the progress dialog; cancelling the dialog calls noopDismiss.
     */
    private val onCancelListener =
        DialogInterface.OnCancelListener { noopDismiss(it) }

    private fun noopDismiss(di: DialogInterface?) {
    }

    /**
     * Запускает выполнение runnable когда пейзаж готов (если есть сезон загружаем)
     */
    private fun whenLandscapeReady(runnable: Runnable?) {
        val stage = this.app.requireStage()
        val landscape = stage.renderer.landscape
        stage.engine.updater.update()
        // While a season is still loading, capture waits for onSeasonLoadFinish; otherwise it
        // starts at once.
        if (landscape.isSeasonLoading) {
            landscape.onSeasonLoadFinish.add(SeasonLoadListener(landscape, this, runnable))
        } else {
            captureLandscape(runnable)
        }
    }

    /**
     * Reached on the GL thread through ResumeAfterSave after a save. With three locales, the save
     * at index 2 makes localeIndex 3, which equals the size, so it returns to 0 and running
     * becomes false; at index 0 or 1 the sequence moves on and, while running, starts the next
     * take. busy is cleared first so that take is not skipped.
     */
    private fun advanceLocale() {
        this.busy = false
        this.localeIndex++
        if (this.localeIndex == ScreenshotLocale.localeInfos.size) {
            this.localeIndex = 0
            this.running = false
        } else if (this.running) {
            takeNext()
        }
    }

    /**
     * Flips the saved play state and applies it to the ticker; the dismiss listener later writes
     * the same value back.
     */
    private fun togglePlay() {
        this.playing = !this.playing
        this.app.requireStage().engine.ticker.isPlay = this.playing
    }

    /**
     * Asks the landscape to prepare the shot for the current preset key; onShotReady runs in its
     * completion callback.
     */
    private fun captureLandscape(runnable: Runnable?) {
        this.app.requireStage().renderer.landscape.setupScreenshot(this.currentId) {
            onShotReady(runnable)
        }
    }

    private fun onShotReady(runnable: Runnable?) {
        // Preset "2" is the only one that also gets the sky override before the continuation runs.
        if (this.currentId == "2") {
            enableSky()
        }
        runnable?.run()
    }

    /**
     * Builds store_shots/<locale folder>/<device><id>1[_ny].png. Example: preset "3" on a tablet
     * outside New Year gives t31.png, and on TV during New Year tv31_ny.png. requestShot then runs
     * on the main thread.
     */
    private fun buildShotPath() {
        val idPart = this.currentId + "1"
        val locale = ScreenshotLocale.localeInfos[this.localeIndex]
        val folderPart = "store_shots/" + locale.folderName
        // TV is checked before tablet, and "p" is the fallback for every other device.
        val devicePart = if (DeviceInfo.isTv) "tv" else if (DeviceInfo.isTablet) "t" else "p"
        val newYearPart = if (NewYear.isActive) "_ny" else ""
        val shotPath = "$folderPart/$devicePart$idPart$newYearPart.png"
        RsLib.mainThreadController.queue {
            requestShot(shotPath)
        }
    }

    @SuppressLint("NewApi")
    fun showMenu() {
        // The ticker is read and paused on the GL thread; its prior state goes into playing so
        // that dismissing the menu can restore it.
        this.app.glThreadController.queue {
            val ticker = this.app.requireStage().engine.ticker
            this.playing = ticker.isPlay
            if (ticker.isPlay) {
                ticker.isPlay = false
            }
        }
        var dialog = this.listDialog
        // Only the first call builds the dialog. Later calls reshow the cached one, so the labels
        // keep the NewYear.isActive choice made at that time.
        if (dialog == null) {
            val inflater = this.app.fragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.simple_list_layout, null)
            val items = ArrayList<SimpleMenuAdapter.Item>()
            // Ids "0" and "1" are preset keys in both cases; only the labels differ, matching what
            // buildPresets stores under those keys.
            if (NewYear.isActive) {
                items.add(SimpleMenuAdapter.Item("New Year, night", "0"))
                items.add(SimpleMenuAdapter.Item("New Year, day", "1"))
            } else {
                items.add(SimpleMenuAdapter.Item("Village, Current, Summer, day", "0"))
                items.add(SimpleMenuAdapter.Item("Village, Summer, night", "1"))
            }
            items.add(SimpleMenuAdapter.Item("Ocean, thunderstorm", "ocean_thunderstorm"))
            items.add(SimpleMenuAdapter.Item("Village, Autumn, rain", "10"))
            items.add(SimpleMenuAdapter.Item("Village, New Year, night", "11"))
            items.add(SimpleMenuAdapter.Item("Town, New Year night", "12"))
            items.add(SimpleMenuAdapter.Item("Airport, Summer, night", "2"))
            items.add(SimpleMenuAdapter.Item("Seaside, nice weather", "3"))
            items.add(SimpleMenuAdapter.Item("Oriental, Winter", "4"))
            items.add(SimpleMenuAdapter.Item("Town, Rain", "5"))
            items.add(SimpleMenuAdapter.Item("Americana, Winter", "6"))
            items.add(SimpleMenuAdapter.Item("Valley, Autumn", "7"))
            items.add(SimpleMenuAdapter.Item("Photo, fair", "8"))
            items.add(SimpleMenuAdapter.Item("Station", "9"))
            // These last three ids are not preset keys; runMenuAction reaches them only when
            // applyPreset returns false.
            items.add(SimpleMenuAdapter.Item("Reset landscape context", "resetLandscapeContext"))
            items.add(SimpleMenuAdapter.Item("Play/Pause", "pause"))
            items.add(SimpleMenuAdapter.Item("Start shots process", "shotsProcess"))
            val listView = view.findViewById<ListView>(R.id.list)
            val activity = this.app.fragment.requireActivity()
            listView.adapter = SimpleMenuAdapter(
                activity,
                R.layout.simple_list_item,
                R.id.simple_list_item,
                items.toTypedArray()
            )
            listView.setOnItemClickListener { parent, itemView, position, id ->
                onMenuItemClick(listView, this, parent, itemView, position, id)
            }
            val builder = AlertDialog.Builder(this.app.fragment.activity)
            builder.setView(view)
            // On dismissal, the ticker state held in playing is written back on the GL thread.
            builder.setOnDismissListener {
                onDialogDismiss(this, it)
            }
            dialog = builder.create()
            this.listDialog = dialog
        }
        dialog.show()
    }

    private fun onMenuItemClick(
        listView: ListView,
        screenshot: LandscapeScreenshot,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Reads the tapped item from the adapter by position; its id is either a preset key or a
        // command name.
        val action = listView.adapter.getItem(position) as SimpleMenuAdapter.Item
        val actionName = action.id

        // The action runs on the GL thread, where presets and commands change the stage and the
        // landscape model.
        screenshot.app.glThreadController.post {
            screenshot.runMenuAction(actionName)
        }
    }

    private fun onDialogDismiss(screenshot: LandscapeScreenshot, di: DialogInterface?) {
        screenshot.app.glThreadController.queue {
            screenshot.app.requireStage().engine.ticker.isPlay = screenshot.playing
        }
    }

    /**
     * Cancelable progress dialog shown while a capture runs; cancelling it goes to
     * onCancelListener.
     */
    private fun showProgressDialog() {
        val builder = AlertDialog.Builder(this.app.fragment.activity)
        builder.setMessage(Localization.get("Please wait...")).setCancelable(true).setTitle("Taking screenshot")
        builder.setOnCancelListener(this.onCancelListener)
        val dialog = builder.create()
        dialog.show()
        this.progressDialog = dialog
    }

    /**
     * Runs on the GL thread. It renders one frame into the stage frame buffer, then reads back its
     * full width and height. cancelled is checked before drawing, after drawing and after reading,
     * and any true result returns null.
     */
    private fun captureBitmap(): Bitmap? {
        val stage = this.app.requireStage()
        if (this.cancelled) {
            return null
        }
        stage.stageRenderer.onDrawFrame(null)
        if (this.cancelled) {
            return null
        }
        val texture = stage.frameBuffer
        val bitmap = BitmapUtil.readPixels(0, 0, texture.width, texture.height)
        if (this.cancelled) {
            return null
        }
        // Alpha is marked absent, so the saved PNG is treated as opaque.
        bitmap.setHasAlpha(false)
        return bitmap
    }

    /**
     * Returns the scene to live state: clears any sky override, sets debug time to 0 and
     * recomputes and applies the moment. It then drops both weather JSON objects, resets location
     * state, reruns meteo and invalidates the context.
     */
    private fun resetLandscapeContext() {
        resetWeatherState()

        TimeUtils.setDebugTime(0L)

        val lc = this.app.model.landscapeContext
        val locationInfo = lc.location
        lc.moment.calculateDateTime()
        lc.moment.apply()
        locationInfo.weather.current.setJson(null)
        locationInfo.weather.forecast.setJson(null)
        locationInfo.state.reset()
        lc.meteo()
        lc.invalidate()
    }

    /**
     * The dialog is shown on the calling thread; the capture is posted to the GL thread, where the
     * frame buffer is read.
     */
    private fun startCapture() {
        showProgressDialog()
        this.app.glThreadController.post {
            takeShot()
        }
    }

    /**
     * Pins the sky override point 58% across the sky model and 200 scaled units above its bottom.
     * Example: width 1000, height 800 and vectorScale 2 give (580, 400). invalidate and then apply
     * make the model take the new point.
     */
    fun enableSky() {
        this.skyOverridden = true
        val landscape = this.app.requireStage().renderer.landscape
        val view = landscape.view
        val skyModel = view.skyModel
        skyModel.overridePoint = Point(skyModel.width * 0.58f, skyModel.height - view.vectorScale * 200f)
        skyModel.invalidate()
        skyModel.apply()
    }

    /**
     * Возвращает false если actionName не правильный
     */
    fun applyPreset(actionName: String): Boolean {
        // Returns false for names that are not preset keys, so runMenuAction can treat them as
        // commands. currentId is only set for a preset.
        val presets = buildPresets()
        // Any sky override from an earlier preset is cleared before the lookup, even when the name
        // turns out to be a command.
        resetWeatherState()
        val preset = presets[actionName] ?: return false
        this.currentId = actionName

        // apply preset time
        val renderer = this.app.requireStage().renderer
        val lc = this.app.model.landscapeContext
        val locationInfo = lc.location
        val timeZone = lc.moment.timeZone
        // Debug time is the preset start minus the context time zone. A nonzero endTime then sets
        // the moment's GMT to endTime minus the time zone. With endTime 0 (for example New Year
        // preset "1"), the moment is calculated from the debug time instead.
        TimeUtils.setDebugTime(preset.startTime - timeZone.toLong())
        val presetEndTime = preset.endTime
        if (presetEndTime != 0L) {
            lc.moment.setGmt(presetEndTime - timeZone.toInt())
        } else {
            lc.moment.calculateDateTime()
        }

        // Location selection and naming are posted to the main thread, while the weather below is
        // loaded on this thread.
        RsLib.mainThreadController.post(ResetWeatherAction(locationInfo, preset))

        // load current weather
        val contextTime = TimeUtils.now()
        // The asset path is weather/<currentName>.js, e.g. weather/currentSummerDay.js for preset
        // "0" outside New Year. A read failure is printed and then turned into a RuntimeException.
        val currentLoadPath = "weather/${preset.currentName}.js"
        var currentLoadJson: JsonObject? = null
        try {
            currentLoadJson = JsonUtil.loadAsset(currentLoadPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (currentLoadJson == null) {
            throw RuntimeException("json load error, path: $currentLoadPath")
        }
        // The current weather JSON is shifted relative to the time read just above; the forecast
        // JSON is shifted by the time zone instead.
        currentLoadJson = DebugWeatherUtil.adjustCurrentDomStartTime(currentLoadJson, contextTime)
        locationInfo.weather.current.setJson(currentLoadJson)
        val forecastLoadPath = "weather/${preset.forecastName}.js"
        // stays the current weather json when the forecast can't be read
        var forecastLoadJson: JsonObject? = currentLoadJson
        try {
            forecastLoadJson = JsonUtil.loadAsset(forecastLoadPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (forecastLoadJson == null) {
            throw RuntimeException("json load error, path: $forecastLoadPath")
        }
        forecastLoadJson = DebugWeatherUtil.adjustForecastDomStartTime(forecastLoadJson, timeZone)
        locationInfo.weather.forecast.setJson(forecastLoadJson)
        // The context recomputes weather and applies, invalidates and commits the moment only
        // after both JSON objects are set.
        lc.meteo()
        lc.moment.apply()
        lc.invalidate()
        lc.moment.commit()
        // Panel state depends on the device: always open on TV, isSummer on tablets, isNightOnly
        // on phones. Example: preset "3" has isSummer true and isNightOnly false, so it opens on a
        // tablet and stays closed on a phone.
        renderer.screen.panel.setOpen(
            when {
                DeviceInfo.isTv -> true
                DeviceInfo.isTablet -> preset.isSummer
                else -> preset.isNightOnly
            }
        )
        // Loads the preset's landscape and locale naming for the current locale with an empty
        // continuation, so picking a preset stages the scene but takes no shot.
        loadPreset(this.localeIndex) { }
        return true
    }

    /**
     * Clears skyModel.overridePoint and the flag that resetWeatherState checks.
     */
    fun disableSky() {
        skyOverridden = false
        val landscape = this.app.requireStage().renderer.landscape
        val view = landscape.view
        view.skyModel.overridePoint = null
    }

    fun startShots() {
        // Nothing to shoot until a preset has been picked.
        if (this.currentId == "") {
            return
        }
        // A sequence always starts at the first locale; takeNext rejects it if a previous take
        // still holds busy.
        this.running = true
        this.localeIndex = 0
        takeNext()
    }

    /**
     * Stores the path for takeShot, then asks for storage permission; only a granted first result
     * starts the capture.
     */
    fun requestShot(shotName: String) {
        this.shotName = shotName
        this.app.requestStoragePermission(object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCapture()
                    return
                }
                // No shot is taken, so the next take must not be skipped.
                busy = false
                val message = "You need to grant permission before taking screenshots"
                Toast.makeText(app.fragment.activity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun takeNext() {
        // busy blocks overlapping shots; it is cleared by advanceLocale after a save, or when
        // storage permission is refused.
        if (this.busy) {
            RsLib.mainThreadController.post {
                val message = "take skipped because screenshot is being taken"
                Toast.makeText(this.app.fragment.activity, message, Toast.LENGTH_SHORT).show()
            }
            return
        }
        // busy is set before the asynchronous preset and landscape load, so a second call during
        // that wait is rejected with a toast.
        this.busy = true
        // runCaptureStep runs once the landscape and any season load are ready and setupScreenshot
        // has completed.
        loadPreset(this.localeIndex) {
            runCaptureStep()
        }
    }

    private fun runCaptureStep() {
        buildShotPath()
    }

    /**
     * Shared by applyPreset and resetLandscapeContext to drop a sky override set for preset "2".
     */
    private fun resetWeatherState() {
        if (this.skyOverridden) {
            disableSky()
        }
    }

    /**
     * Runs on the GL thread. A null bitmap (cancelled) shows a toast and closes the progress
     * dialog on the main thread, without advancing the locale.
     */
    private fun takeShot() {
        val bitmap = captureBitmap()
        if (bitmap == null) {
            RsLib.mainThreadController.post {
                val message = "Cancelled"
                Toast.makeText(this.app.fragment.activity, message, Toast.LENGTH_SHORT).show()
                checkNotNull(this.progressDialog).dismiss()
            }
            return
        }
        RsLib.mainThreadController.post {
            // The full path is the public Downloads directory, the StorageUtil folder name, then
            // shotName, e.g. store_shots/<folder>/p01.png for preset "0" on a phone. mkdirs
            // creates everything before the last slash.
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + '/' + StorageUtil.getFolderName() + '/' + this.shotName
            val pos = path.lastIndexOf("/")
            if (pos == -1) throw RuntimeException("Unexpected path, \"/\" missing")
            val dirPath = path.substring(0, pos)
            File(dirPath).mkdirs()
            // A save failure is only logged. The sequence still recycles the bitmap, closes the
            // dialog and advances to the next locale.
            try {
                Logger.log("exportBitmap(), path=$path")
                saveBitmap(bitmap, path)
            } catch (e: Exception) {
                Logger.error("file save error...\n$e")
            }
            bitmap.recycle()
            checkNotNull(this.progressDialog).dismiss()
            // advanceLocale is queued back to the GL thread, where the next take will render.
            this.app.glThreadController.queue(ResumeAfterSave(this))
        }
    }

    /**
     * Writes the bitmap as PNG, a lossless format that ignores the quality argument. The toast is
     * shown on the main thread, where takeShot calls this.
     */
    private fun saveBitmap(bitmap: Bitmap, path: String) {
        val fileOutput = FileOutputStream(path)
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, fileOutput)
        fileOutput.flush()
        fileOutput.close()
        Toast.makeText(this.app.fragment.activity, "shot taken, path: $path", Toast.LENGTH_SHORT).show()
    }

    /**
     * Cached preset table read by loadPreset; applyPreset builds its own map on each call.
     */
    private val presetMap: Map<String, ShotPreset>
        get() = this.lazyPresets.value

    /**
     * Preset keys come first: a name reaches the command branch only when applyPreset finds no
     * preset for it, and unknown names do nothing.
     */
    private fun runMenuAction(actionName: String) {
        if (applyPreset(actionName)) {
            return
        }
        when (actionName) {
            "resetLandscapeContext" -> resetLandscapeContext()
            "pause" -> togglePlay()
            "shotsProcess" -> startShots()
        }
    }

    /**
     * Posts PresetApplier for locale i to the main thread, then loads the preset's landscape
     * before running the continuation. currentId must name a preset, or checkNotNull throws.
     */
    private fun loadPreset(i: Int, runnable: Runnable?) {
        val locationHolder = this.app.model.landscapeContext.location
        val preset = checkNotNull(this.presetMap[this.currentId])
        RsLib.mainThreadController.post(PresetApplier(i, this, locationHolder, preset))
        loadLandscapeAndRun(preset.localeKey, runnable)
    }

    /**
     * A null name or a null provider skips loading and goes straight to whenLandscapeReady.
     * Otherwise there are two waits: first the provider's finish signal, then, if the stage load
     * task is still running, that task's finish.
     */
    private fun loadLandscapeAndRun(landscapeName: String?, runnable: Runnable?) {
        var name = landscapeName
        if (name != null) {
            // The photo_lansdcape key is replaced by a landscape address built from the locale's
            // landscapeIds entry for currentId, with a fixed id when the locale has none.
            if ("photo_lansdcape" == name) {
                val locale = ScreenshotLocale.localeInfos[localeIndex]
                val id = locale.landscapeIds[this.currentId]
                name = "http://landscape.example/l/" + (id ?: "640")
            }
            val provider = this.app.loadLandscape(name, true)
            if (provider != null) {
                provider.onFinishSignal.once(object : EventListener<Event?> {
                    override fun onEvent(event: Event?) {
                        val loadTask = app.requireStage().loadTask
                        if (loadTask.isRunning()) {
                            loadTask.onFinish.once(LandscapeLoadAction(this@LandscapeScreenshot, runnable))
                        } else {
                            whenLandscapeReady(runnable)
                        }
                    }
                })
                return
            }
        }
        whenLandscapeReady(runnable)
    }

    /**
     * Keys match the menu ids, and LinkedHashMap keeps insertion order. Only entries "0" and "1"
     * depend on NewYear.isActive. Unset fields keep the ShotPreset defaults: 0 times, null names
     * and false flags.
     */
    private fun buildPresets(): Map<String, ShotPreset> {
        val result = LinkedHashMap<String, ShotPreset>()
        if (NewYear.isActive) {
            val preset = ShotPreset()
            preset.currentName = "currentWinter"
            preset.forecastName = "forecastWinter"
            preset.startTime = TimeUtils.timeOf(2017, 1, 11, 10, 30, 0)
            preset.endTime = TimeUtils.timeOf(2017, 1, 11, 18, 30, 0)
            preset.isSummer = true
            preset.localeKey = "com.yowindow.town"
            result["0"] = preset
            val preset2 = ShotPreset()
            preset2.currentName = "currentWinter"
            preset2.forecastName = "forecastWinter"
            preset2.startTime = TimeUtils.timeOf(2017, 1, 11, 10, 30, 0)
            preset2.isSummer = false
            preset2.localeKey = "com.yowindow.town"
            result["1"] = preset2
        } else {
            val preset = ShotPreset()
            preset.currentName = "currentSummerDay"
            preset.forecastName = "forecastSummer"
            preset.startTime = TimeUtils.timeOf(2015, 6, 10, 6, 20, 0)
            preset.forecastStart = TimeUtils.timeOf(2015, 1, 10, 9, 30, 0)
            preset.isSummer = true
            preset.isNightOnly = true
            preset.localeKey = "com.yowindow.village"
            result["0"] = preset
            val preset2 = ShotPreset()
            preset2.currentName = "currentSummerDay"
            preset2.forecastName = "forecastSummer"
            preset2.startTime = TimeUtils.timeOf(2015, 6, 1, 19, 50, 0)
            preset2.forecastStart = TimeUtils.timeOf(2015, 1, 10, 9, 30, 0)
            preset2.endTime = TimeUtils.timeOf(2015, 6, 1, 19, 50, 0)
            preset2.forecastEnd = TimeUtils.timeOf(2015, 1, 10, 19, 50, 0)
            preset2.isNightOnly = true
            preset2.isSummer = false
            preset2.localeKey = "com.yowindow.village"
            result["1"] = preset2
        }
        val preset = ShotPreset()
        preset.currentName = "currentSummerNight"
        preset.forecastName = "forecastSummer"
        preset.startTime = TimeUtils.timeOf(2015, 6, 2, 0, 35, 0)
        preset.isSummer = false
        preset.localeKey = "com.yowindow.airport"
        preset.locationName = "New York"
        result["2"] = preset
        val preset5 = ShotPreset()
        preset5.isSummer = true
        preset5.localeKey = "com.yowindow.seaside"
        preset5.locationName = "Bali"
        preset5.currentName = "currentSummerDay"
        preset5.forecastName = "forecastSummer"
        preset5.startTime = TimeUtils.timeOf(2015, 5, 10, 9, 15, 0)
        preset5.endTime = TimeUtils.timeOf(2015, 5, 11, 18, 54, 0)
        result["3"] = preset5
        val preset6 = ShotPreset()
        preset6.currentName = "currentWinter"
        preset6.forecastName = "forecastWinter"
        preset6.startTime = TimeUtils.timeOf(2015, 12, 25, 11, 12, 0)
        preset6.isSummer = true
        preset6.localeKey = "com.yowindow.oriental"
        preset6.locationName = "Tokyo"
        result["4"] = preset6
        val preset7 = ShotPreset()
        preset7.currentName = "currentThunderstorm"
        preset7.forecastName = "forecastThunderstorm"
        preset7.startTime = TimeUtils.timeOf(2014, 7, 22, 14, 5, 0)
        preset7.forecastStart = TimeUtils.timeOf(2014, 2, 10, 8, 30, 0)
        preset7.isNightOnly = true
        preset7.isSummer = true
        preset7.localeKey = "com.yowindow.town"
        preset7.locationName = "Prague"
        result["5"] = preset7
        val preset8 = ShotPreset()
        preset8.currentName = "currentWinter"
        preset8.forecastName = "forecastWinter"
        preset8.startTime = TimeUtils.timeOf(2015, 1, 1, 11, 12, 0)
        preset8.localeKey = "com.yowindow.americana"
        preset8.isNightOnly = true
        preset8.isSummer = true
        preset8.locationName = "Mansfield"
        result["6"] = preset8
        val preset9 = ShotPreset()
        preset9.currentName = "currentAutumnDay"
        preset9.forecastName = "forecastAutumn"
        preset9.startTime = TimeUtils.timeOf(2015, 10, 10, 17, 15, 0)
        preset9.localeKey = "com.yowindow.valley"
        preset9.isNightOnly = false
        preset9.isSummer = true
        preset9.locationName = "Innsbruck"
        result["7"] = preset9
        val preset10 = ShotPreset()
        preset10.currentName = "currentFair"
        preset10.forecastName = "forecastThunderstorm"
        preset10.startTime = TimeUtils.timeOf(2015, 10, 10, 16, 30, 0)
        // Not a landscape id; loadLandscapeAndRun swaps it for a per-locale landscape address.
        preset10.localeKey = "photo_lansdcape"
        preset10.isNightOnly = false
        preset10.isSummer = true
        preset10.locationName = "New York"
        result["8"] = preset10
        val preset11 = ShotPreset()
        preset11.currentName = "currentSummerDay"
        preset11.forecastName = "forecastSummer"
        preset11.startTime = TimeUtils.timeOf(2015, 5, 10, 9, 15, 0)
        preset11.endTime = TimeUtils.timeOf(2015, 5, 12, 7, 35, 0)
        preset11.localeKey = "com.yowindow.station"
        preset11.isNightOnly = false
        preset11.isSummer = false
        preset11.locationName = "Budapest"
        result["9"] = preset11
        val preset12 = ShotPreset()
        preset12.currentName = "currentThunderstorm"
        preset12.forecastName = "forecastThunderstorm"
        preset12.locationName = "Atlantic ocean"
        preset12.startTime = TimeUtils.timeOf(2014, 7, 22, 14, 5, 0)
        preset12.forecastStart = TimeUtils.timeOf(2014, 2, 10, 8, 30, 0)
        preset12.isSummer = true
        preset12.localeKey = "com.yowindow.ocean"
        result["ocean_thunderstorm"] = preset12
        val preset13 = ShotPreset()
        preset13.currentName = "currentAutumnDay"
        preset13.forecastName = "forecastAutumn"
        preset13.startTime = TimeUtils.timeOf(2017, 10, 11, 10, 30, 0)
        preset13.endTime = TimeUtils.timeOf(2017, 10, 14, 14, 15, 0)
        preset13.isSummer = true
        preset13.localeKey = "com.yowindow.village"
        result["10"] = preset13
        val preset14 = ShotPreset()
        preset14.currentName = "currentWinter"
        preset14.forecastName = "forecastWinter"
        preset14.startTime = TimeUtils.timeOf(2017, 1, 11, 18, 30, 0)
        preset14.endTime = TimeUtils.timeOf(2017, 1, 13, 19, 0, 0)
        preset14.isSummer = false
        preset14.localeKey = "com.yowindow.village"
        result["11"] = preset14
        val preset15 = ShotPreset()
        preset15.currentName = "currentWinter"
        preset15.forecastName = "forecastWinter"
        preset15.startTime = TimeUtils.timeOf(2017, 1, 11, 18, 30, 0)
        preset15.endTime = TimeUtils.timeOf(2017, 1, 13, 20, 27, 0)
        preset15.isSummer = false
        preset15.localeKey = "com.yowindow.town"
        preset15.locationName = "Prague"
        result["12"] = preset15
        return result
    }

    /**
     * Runs on the main thread: applies locale settings, then renames the selected location. The
     * lookup treats key "1" as "0", so both first presets share a locale's name. The locale's name
     * is used first, then preset.locationName, and with neither the name is cleared. While
     * currentId is empty only applyInfo runs.
     */
    internal class PresetApplier(private val localeIndex: Int, private val screenshot: LandscapeScreenshot,
                                 private val locationHolder: Location, private val preset: ShotPreset) : () -> Unit {

        override fun invoke() {
            val locale = ScreenshotLocale.localeInfos[this.localeIndex]
            ScreenshotLocale.applyInfo(locale)
            if (this.screenshot.currentId != "") {
                var currentId = this.screenshot.currentId
                if (currentId == "1") {
                    currentId = "0"
                }
                val info = checkNotNull(this.locationHolder.info)
                var locationName = locale.locationNames[currentId]
                if (locationName == null) {
                    locationName = this.preset.locationName
                }
                if (locationName != null) {
                    info.setName(locationName)
                } else {
                    info.clearName()
                }
                info.apply()
                // Marks the change and dispatches it so listeners see the new name.
                this.locationHolder.change.apply {
                    markAll()
                    dispatch()
                }
            }
        }
    }

    /**
     * Mutable description of one scene: time bounds, weather asset names, landscape key, optional
     * location name, and the flags that set the panel state. A time of 0 means unset, and
     * applyPreset uses endTime only when it is nonzero.
     */
    internal class ShotPreset {
        var startTime: Long = 0
        var endTime: Long = 0
        var currentName: String? = null
        var forecastName: String? = null
        var forecastStart: Long = 0
        var forecastEnd: Long = 0
        var localeKey: String? = null
        var isSummer = false
        var locationName: String? = null
        var isNightOnly = false
    }

    /**
     * Continues to whenLandscapeReady once the stage load task finishes; registered with once, so
     * it fires a single time.
     */
    class LandscapeLoadAction(private val screenshot: LandscapeScreenshot, private val runnable: Runnable?) : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            screenshot.whenLandscapeReady(runnable)
        }
    }

    /**
     * Queued on the GL thread after a save to move the sequence on to the next locale.
     */
    internal class ResumeAfterSave(private val screenshot: LandscapeScreenshot) : () -> Unit {
        override fun invoke() {
            this.screenshot.advanceLocale()
        }
    }

    /**
     * Removes itself from onSeasonLoadFinish before capturing, so a later season load does not
     * start another capture.
     */
    class SeasonLoadListener(private val landscape: Landscape, private val screenshot: LandscapeScreenshot, private val runnable: Runnable?) : EventListener<Event?> {
        override fun onEvent(event: Event?) {
            landscape.onSeasonLoadFinish.remove(this)
            screenshot.captureLandscape(runnable)
        }
    }

    /**
     * Main-thread part of applyPreset. It selects a fixed location id and sets the preset's name
     * when there is one, keeping the existing name otherwise. Then it dispatches the change.
     */
    internal class ResetWeatherAction(private val locationHolder: Location, private val preset: ShotPreset) : () -> Unit {
        override fun invoke() {
            locationHolder.select("2640729")
            val info = checkNotNull(locationHolder.info)
            val locationName = this.preset.locationName

            if (locationName != null) {
                info.setName(locationName)
            }

            locationHolder.change.apply {
                markAll()
                dispatch()
            }
        }
    }
}
