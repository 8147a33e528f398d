/*
 * Backs a location-properties screen: it takes a location id and home flag from LocationParams,
 * works out which location record to show, and publishes title, location toggle, home button,
 * landscape name, season and editable state through ObservableProperty fields. One-shot UI
 * requests such as permission prompts, snackbars, dialogs and the save summary go out through
 * Signal fields. onViewCreated must run first, because params, isHome and locationId are set there
 * and the update methods read them. User actions change the LocationManager model and refresh the
 * affected state; onBackPressed writes the season choice and dispatches SaveParams, and
 * onDestroyView detaches every listener.
 */
package yo.location.ui.mp.properties.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.ViewModel;

import java.util.Objects;

import lib.android.AndroidFlags;
import lib.android.ContextHolder;
import lib.android.util.system.LocationUtils;
import lib.android.util.system.PermissionUtils;

import core.host.android.permission.AndroidPermissionController;
import core.host.permission.LocationPermissions;
import core.host.permission.PermissionResultCallback;
import core.host.ui.PermissionController;
import core.host.ui.PermissionGroup;
import core.host.ui.PermissionRequest;
import core.host.ui.SnackbarMessage;
import core.host.ui.UiAction;
import core.host.ui.UseLocationRequest;
import core.ui.res.icons.LocationIcons;

import lib.core.Logger;
import rs.lib.mp.RsFlags;
import rs.lib.mp.event.Listeners;
import rs.lib.mp.event.ObservableProperty;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Localization;

import yo.host.Host;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.geo.GeoLocationInfo;
import yo.lib.mp.model.location.season.Seasons;

public final class LocationPropertiesViewModel extends ViewModel {

    /**
     * Set only by onViewCreated. isCurrentLocationMode reads params.isHome() rather than the
     * isHome field, so onMakeHomeClick never switches the screen into current-location mode.
     */
    private LocationParams params;

    /**
     * Starts from params and can only change to true, in onMakeHomeClick; it drives toggle
     * visibility, the home button, the title and SaveParams.homeChanged.
     */
    private boolean isHome;
    /**
     * locationId is the id the screen works on; it is replaced only when geo-location is turned
     * off. resolvedLocationId is the key getCurrentLocation looks up, and may be the geo-location
     * id instead.
     */
    private String locationId;
    private String resolvedLocationId;
    /**
     * Set whenever the home or geo setting changes, and never cleared; saveChanges reports it only
     * together with isHome.
     */
    private boolean dirty;
    /**
     * Becomes true on the first rename that differs from the stored name and stays true for the
     * life of the view model.
     */
    private boolean nameChanged;
    /**
     * While non-null, blocks further manifest loads; this class only sets it, and outside code can
     * change it through setLandscapeLoadTask.
     */
    private LandscapeManifestLoadTask landscapeLoadTask;

    private final Signal<SaveParams> saveEvents = new Signal<>();

    /**
     * Defaults to the Android implementation; setPermissionChecker can swap it, and later
     * permission checks then use the replacement.
     */
    private PermissionController permissionChecker = new AndroidPermissionController();

    private final ObservableProperty<String> locationNameState = new ObservableProperty<>("");
    private final ObservableProperty<ContentState> contentState = new ObservableProperty<>(new ContentState());
    private final ObservableProperty<HomeButtonState> homeButtonState = new ObservableProperty<>(new HomeButtonState());
    private final ObservableProperty<String> landscapeNameState = new ObservableProperty<>("");
    private final ObservableProperty<SeasonState> seasonState = new ObservableProperty<>(new SeasonState());
    private final ObservableProperty<Boolean> editableState = new ObservableProperty<>(false);
    /**
     * Stays null unless a debug flag is set; see updateResolvedLocationId.
     */
    private final ObservableProperty<String> resolvedIdState = new ObservableProperty<>(null);

    private final Signal<UiAction> messageEvents = new Signal<>();
    private final Signal<PermissionRequest> permissionRequests = new Signal<>();
    private final Signal<SnackbarMessage> snackbarEvents = new Signal<>();
    private final Signal<UseLocationRequest> useLocationEvents = new Signal<>();
    private final Signal<String> renameEvents = new Signal<>();
    private final Signal<Integer> seasonEvents = new Signal<>();
    private final Signal<String> descriptionEvents = new Signal<>();

    private final Context context = ContextHolder.Companion.getInstance().getContext();
    /**
     * -1 means no season override; otherwise it is an index into Seasons.ids.
     */
    private int seasonIndex = -1;

    /**
     * True only when the screen was opened for home and the model has geo-location enabled; it
     * throws NullPointerException if called before onViewCreated.
     */
    private final boolean isCurrentLocationMode() {
        return params.isHome() && getModel().isGeoLocationEnabled();
    }

    /**
     * Shows the cached title first, and starts a remote load only when no title resulted, the
     * landscape is remote and no load is pending.
     */
    private final void updateLandscapeManifest() {
        updateLandscapeTitle();

        String landscapeId = Host.getInstance().getModel().getLandscapeResolver().findLandscapeId(locationId);

        // If landscape title is not set yet, load the remote manifest
        if (landscapeNameState.getValue().isEmpty() && LandscapeInfo.Companion.isRemote(landscapeId) && landscapeLoadTask == null) {
            loadLandscapeManifest(landscapeId);
        }
    }

    /**
     * Turns the last geo-location into the fixed home, so home stays on the same place; with no
     * geo id it keeps the existing fixed home. Geo is disabled before resolveLocationId so that
     * the id is resolved through resolveId rather than replaced by the geo id.
     */
    private final void onGeoLocationDisable() {
        Logger.i("LocationPropertiesViewModel", "onGeoLocationDisable");

        String homeId = getModel().getFixedHomeId();

        String geoLocationId = getModel().getGeoLocationId();
        if (geoLocationId != null) {
            homeId = geoLocationId;
            getModel().setFixedHomeId(homeId);
        }

        getModel().setGeoLocationEnabled(false);

        // Neither a geo id nor a fixed home id exists, so there is no location to show.
        if (homeId == null) {
            throw new IllegalStateException("Required value was null.");
        }
        locationId = homeId;
        resolveLocationId();
        updateTitle();
        updateLocationState();
        updateLandscapeManifest();
        updateSeasonIndex();
        updateSeasonState();
        updateEditableState();
        dirty = true;
    }

    /**
     * Has three outcomes: it stops when location services are off, requests permission when it is
     * neither granted nor permanently denied, and otherwise enables geo-location and refreshes
     * every state.
     */
    private final void onGeoLocationEnable() {
        Logger.i("LocationPropertiesViewModel", "onGeoLocationEnable");
        // The toggle was switched on by the user, so it is unchecked again before action code 11
        // is dispatched.
        if (!LocationUtils.isLocationEnabled(context)) {
            ContentState state = contentState.getValue();
            state.setChecked(false);
            contentState.setValue(state);
            messageEvents.dispatch(new UiAction(11));
            return;
        }
        PermissionController checker = permissionChecker;
        PermissionGroup permission = PermissionGroup.LOCATION;
        // Permanent denial is caught earlier in onUseCurrentLocation, so only grantable
        // permissions are requested here.
        if (!checker.isPermanentlyDenied(permission) && !permissionChecker.isGranted(permission)) {
            String[] permissions = LocationPermissions.get();
            PermissionRequest request = new PermissionRequest(permissions);
            request.callback = new PermissionResultCallback() {
                @Override
                public void onResult(int[] grantResults) {
                    // An empty result, as from a cancelled dialog, counts as denial. Only the first
                    // entry is checked.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Re-runs the whole method, so services and permission are checked again
                        // before geo is enabled.
                        LocationPropertiesViewModel.retryGeoLocationEnable(LocationPropertiesViewModel.this);
                    } else {
                        ObservableProperty<ContentState> contentState = LocationPropertiesViewModel.this.getContentState();
                        ContentState state = LocationPropertiesViewModel.this.getContentState().getValue();
                        state.setChecked(false);
                        contentState.setValue(state);
                    }
                }
            };
            permissionRequests.dispatch(request);
            return;
        }

        // Must come before resolveLocationId: isCurrentLocationMode then returns true and the geo
        // id replaces the resolved id.
        getModel().setGeoLocationEnabled(true);
        dirty = true;
        resolveLocationId();
        updateTitle();
        updateLocationState();
        updateLandscapeManifest();
        updateSeasonIndex();
        updateSeasonState();
        updateEditableState();
        String info = Localization.get("Current Location") + ": " + getCurrentLocation().getFormattedName();
        snackbarEvents.dispatch(new SnackbarMessage(info, false));
    }

    /**
     * Non-home screens get a hidden state. For example, with geo enabled, fine permission granted
     * and services off, the icon is GPS but the toggle is unchecked, because checked also needs
     * services on.
     */
    private final void updateLocationState() {
        if (!isHome) {
            contentState.setValue(ContentState.Companion.hidden());
            return;
        }

        ContentState state = new ContentState();

        state.setVisible(true);
        state.setIcon(LocationIcons.DEFAULT);
        boolean fineGranted = PermissionUtils.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (isCurrentLocationMode() && fineGranted) {
            state.setIcon(LocationIcons.GPS);
        }
        state.setChecked(isCurrentLocationMode() && fineGranted && LocationUtils.isLocationEnabled(context));
        state.setLocationName(getCurrentLocation().getFormattedName());

        contentState.setValue(state);
    }

    /**
     * Gives an empty title when the landscape has no info or no manifest; a null manifest name
     * becomes "" before localization. An empty title is what makes updateLandscapeManifest start a
     * remote load.
     */
    private final void updateLandscapeTitle() {
        String landscapeId = Host.getInstance().getModel().getLandscapeResolver().findLandscapeId(locationId);
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);

        String title = "";
        if (info != null && info.hasManifest) {
            title = info.getManifest().getName();
            if (title == null) {
                title = "";
            }
            title = Localization.get(title);
        }

        landscapeNameState.setValue(title);
    }

    /**
     * Exposes the resolved id only when either debug flag is set; release builds always publish
     * null.
     */
    private final void updateResolvedLocationId() {
        String id;
        if (RsFlags.debug || AndroidFlags.debug) {
            id = getResolvedLocationId();
        } else {
            id = null;
        }
        resolvedIdState.setValue(id);
    }

    /**
     * The make-home button is shown only for locations that are not home.
     */
    private final void updateHomeButtonState() {
        HomeButtonState state = new HomeButtonState();
        state.setVisible(!isHome);
        state.setEnabled(true);

        getHomeButtonState().setValue(state);
    }

    /**
     * Throws when the model cannot resolve locationId. In current-location mode a known geo id
     * overrides the result; if the geo id is null, the resolved id is kept.
     */
    private final void resolveLocationId() {
        String resolvedId = getModel().resolveId(locationId);
        if (resolvedId == null) {
            throw new IllegalStateException("Required value was null.");
        }
        resolvedLocationId = resolvedId;

        if (isCurrentLocationMode()) {
            String currentId = getModel().getGeoLocationId();
            if (currentId != null) {
                resolvedLocationId = currentId;
            }
        }
    }

    /**
     * Visible only with RsFlags.debug. For example, seasonIndex -1 gives a null seasonId, so the
     * title comes from the "winter" key but checked is false; a missing title entry shows as an
     * empty string.
     */
    private final void updateSeasonState() {
        SeasonState state = new SeasonState();

        state.setVisible(RsFlags.debug);
        String seasonId = seasonIndex < 0 ? null : Seasons.ids.get(seasonIndex);
        String seasonTitleKey = seasonId == null ? "winter" : seasonId;
        String seasonTitle = Seasons.titles.get(seasonTitleKey);
        if (seasonTitle == null) {
            seasonTitle = "";
        }
        state.setSeasonName(Localization.get(seasonTitle));
        state.setChecked(seasonId != null);

        seasonState.setValue(state);
    }

    /**
     * Reads the season from the geo-location info in current-location mode and from the location
     * record otherwise; indexOf returns -1 for an unknown id, which is treated the same as no
     * season.
     */
    private final void updateSeasonIndex() {
        String seasonId;
        if (isCurrentLocationMode()) {
            seasonId = getModel().getGeoLocationInfo().getSeasonId();
        } else {
            seasonId = getLocationById().getSeasonId();
        }
        seasonIndex = seasonId == null ? -1 : Seasons.ids.indexOf(seasonId);
    }

    private final void updateTitle() {
        String title = null;
        if (isCurrentLocationMode()) {
            title = Localization.get("Current Location");
        } else if (isHome) {
            title = Localization.get("Home");
        } else {
            title = getCurrentLocation().getName();
        }
        locationNameState.setValue(title);
    }

    /**
     * Current-location mode makes the location read-only.
     */
    private final void updateEditableState() {
        editableState.setValue(!isCurrentLocationMode());
    }

    /**
     * Static entry points into private members, for code that holds a reference to the view model,
     * such as the permission callback above.
     */
    public static final void retryGeoLocationEnable(LocationPropertiesViewModel viewModel) {
        viewModel.onGeoLocationEnable();
    }

    public static final void setLandscapeLoadTask(LocationPropertiesViewModel viewModel, LandscapeManifestLoadTask task) {
        viewModel.landscapeLoadTask = task;
    }

    public static final void refreshLandscapeTitle(LocationPropertiesViewModel viewModel) {
        viewModel.updateLandscapeTitle();
    }

    /**
     * Stores a season only when the season state is checked and the index is valid, and otherwise
     * clears it to null. It writes to the geo info or the location record, then invalidates and
     * applies the manager, then emits the summary. For example, after onMakeHomeClick both dirty
     * and isHome are true, so homeChanged is true.
     */
    private final void saveChanges() {
        String seasonId = null;
        if (seasonState.getValue().isChecked() && seasonIndex >= 0) {
            seasonId = Seasons.ids.get(seasonIndex);
        }

        if (isCurrentLocationMode()) {
            GeoLocationInfo locationModel = getModel().getGeoLocationInfo();
            locationModel.setSeasonId(seasonId);
            locationModel.apply();
        } else {
            LocationInfo location = getLocationById();
            location.setSeasonId(seasonId);
            location.apply();
        }
        LocationManager model = getModel();
        model.invalidate();
        model.apply();

        SaveParams saveParams = new SaveParams();
        saveParams.setHomeChanged(dirty & isHome);
        saveParams.setLocationId(locationId);
        saveParams.setNameChanged(nameChanged);

        saveEvents.dispatch(saveParams);
    }

    /**
     * Normalizes the current location's id before the lookup, so in current-location mode this
     * returns the record for the geo id.
     */
    private final LocationInfo getLocationById() {
        String id = getModel().normalizeId(getCurrentLocation().getId());
        if (id == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return LocationInfoCollection.get(id);
    }

    private final LocationManager getModel() {
        return Host.getInstance().getModel().getLocationManager();
    }

    public final String getResolvedLocationId() {
        String id = resolvedLocationId;
        return id;
    }

    public ObservableProperty<String> getLocationNameState() { return locationNameState; }

    public ObservableProperty<Boolean> getEditableState() { return editableState; }

    /**
     * The task is stored before start() so the guard sees it as soon as the load begins; a
     * listener attached to the task's finish signal receives this view model.
     */
    public final void loadLandscapeManifest(String landscapeId) {
        Logger.i("LocationPropertiesViewModel", "loadLandscapeManifest: " + landscapeId);

        if (LandscapeInfo.Companion.isRemote(landscapeId) && landscapeLoadTask == null) {
            LandscapeManifestLoadTask task = new LandscapeManifestLoadTask(landscapeId);
            task.onFinishSignal.add(Listeners.create(new LandscapeManifestLoadListener(task, this)));
            landscapeLoadTask = task;
            task.start();
        }
    }

    /**
     * Leaving the screen is what saves; there is no separate save action.
     */
    public final void onBackPressed() {
        Logger.i("LocationPropertiesViewModel", "onBackPressed");
        saveChanges();
    }

    /**
     * Detaches listeners from all fifteen properties and signals, but keeps their values and the
     * fields, so a later onViewCreated can reuse this instance.
     */
    public final void onDestroyView() {
        Logger.i("LocationPropertiesViewModel", "onDestroyView");
        locationNameState.removeAll();
        contentState.removeAll();
        permissionRequests.removeAll();
        messageEvents.removeAll();
        snackbarEvents.removeAll();
        useLocationEvents.removeAll();
        saveEvents.removeAll();
        homeButtonState.removeAll();
        renameEvents.removeAll();
        landscapeNameState.removeAll();
        seasonState.removeAll();
        seasonEvents.removeAll();
        descriptionEvents.removeAll();
        resolvedIdState.removeAll();
        editableState.removeAll();
    }

    public final void onLandscapeClick() {
        Logger.i("LocationPropertiesViewModel", "onLandscapeClick");
        UiAction action = new UiAction(12);
        messageEvents.dispatch(action);
    }

    /**
     * Writes the landscape to the record from getLocationById, which in current-location mode is
     * the geo record, then refreshes the title and may start a manifest load.
     */
    public final void onLandscapeSelected(String landscapeId) {
        LocationInfo location = getLocationById();
        location.setLandscapeId(landscapeId);

        location.apply();
        updateLandscapeManifest();
    }

    /**
     * Disables geo and makes this location the fixed home. Landscape, season and editable state
     * are not refreshed, because current-location mode stays off here.
     */
    public final void onMakeHomeClick() {
        Logger.i("LocationPropertiesViewModel", "onMakeHomeClick");
        getModel().setGeoLocationEnabled(false);
        getModel().setFixedHomeId(locationId);
        dirty = true;
        isHome = true;
        resolveLocationId();
        updateTitle();
        updateLocationState();
        updateHomeButtonState();
    }

    /**
     * Showing the description emits its text. Hiding it clears the season choice, so saveChanges
     * will then store no season.
     */
    public final void onDescriptionVisibilityChanged(boolean visible) {
        if (visible) {
            String description;
            if (isCurrentLocationMode()) {
                description = Localization.get("Current Location");
            } else {
                description = getCurrentLocation().getShortName();
            }
            descriptionEvents.dispatch(description);
        } else {
            seasonIndex = -1;
            updateSeasonState();
        }
    }

    /**
     * Sends the raw index, which may be -1; onSeasonsShow sends 0 in that case instead.
     */
    public final void onSeasonsRequest() {
        seasonEvents.dispatch(seasonIndex);
    }

    public final void onRenameClick() {
        Logger.i("LocationPropertiesViewModel", "onRenameClick");
        String name = getLocationById().getName();
        renameEvents.dispatch(name);
    }

    /**
     * Compares with the stored name before overwriting it, so setting the same name again leaves
     * nameChanged unchanged.
     */
    public final void onNameChanged(String text) {
        if (!Objects.equals(getCurrentLocation().getName(), text)) {
            nameChanged = true;
        }
        getCurrentLocation().setName(text);
        getCurrentLocation().apply();
        updateTitle();
        updateLocationState();
    }

    public final void onSeasonDialogRequest() {
        seasonEvents.dispatch(seasonIndex);
    }

    /**
     * Opening the season picker marks the season as chosen even before a selection, so saving
     * straight away keeps the current index.
     */
    public final void onSeasonsShow() {
        SeasonState state = seasonState.getValue();
        state.setChecked(true);
        seasonState.setValue(state);
        int selected = 0;
        if (seasonIndex >= 0) {
            selected = seasonIndex;
        }
        seasonEvents.dispatch(selected);
    }

    public final void onSeasonSelected(int index) {
        Logger.i("LocationPropertiesViewModel", "onSeasonSelected: " + index);
        seasonIndex = index;
        updateSeasonState();
    }

    /**
     * Both failure paths uncheck the toggle because the view has already shown it as on. Permanent
     * denial asks the UI for a UseLocationRequest instead of showing a permission prompt.
     */
    public final void onUseCurrentLocation(boolean useCurrent) {
        Logger.i("LocationPropertiesViewModel", "onUseCurrentLocation: " + useCurrent);
        if (useCurrent && permissionChecker.isPermanentlyDenied(PermissionGroup.LOCATION)) {
            ContentState state = contentState.getValue();
            state.setChecked(false);
            contentState.setValue(state);
            useLocationEvents.dispatch(new UseLocationRequest(true));
            return;
        }

        // Turning on needs location services; turning off always goes through.
        if (useCurrent && !LocationUtils.isLocationEnabled(context)) {
            messageEvents.dispatch(new UiAction(11));
            ContentState state = contentState.getValue();
            state.setChecked(false);
            contentState.setValue(state);
            return;
        }

        if (useCurrent) {
            onGeoLocationEnable();
        } else {
            onGeoLocationDisable();
        }
    }

    /**
     * resolveLocationId must run first, because the title, location and season updates read
     * getCurrentLocation; updateSeasonIndex must run before updateSeasonState.
     */
    public final void onViewCreated(LocationParams params) {
        this.params = params;
        isHome = params.isHome();
        locationId = params.getLocationId();
        Logger.i("LocationPropertiesViewModel", "onViewCreated: locationId=" + locationId);

        resolveLocationId();
        updateTitle();
        updateLocationState();
        updateHomeButtonState();
        updateLandscapeManifest();
        updateSeasonIndex();
        updateSeasonState();
        updateEditableState();
        updateResolvedLocationId();
    }

    public final void setPermissionChecker(PermissionController checker) {
        permissionChecker = checker;
    }

    public ObservableProperty<String> getLandscapeNameState() { return landscapeNameState; }

    public ObservableProperty<ContentState> getContentState() { return contentState; }

    public final String getLocationId() {
        String id = locationId;
        return id;
    }

    public ObservableProperty<String> getResolvedIdState() { return resolvedIdState; }

    /**
     * Looks the record up by the resolved id, so after geo is enabled it can differ from the
     * record for locationId.
     */
    public LocationInfo getCurrentLocation() { return LocationInfoCollection.get(getResolvedLocationId()); }

    public ObservableProperty<HomeButtonState> getHomeButtonState() { return homeButtonState; }

    public Signal<UiAction> getMessageEvents() { return messageEvents; }

    public Signal<PermissionRequest> getPermissionRequests() { return permissionRequests; }

    public Signal<SaveParams> getSaveEvents() { return saveEvents; }

    public Signal<UseLocationRequest> getUseLocationEvents() { return useLocationEvents; }

    public Signal<String> getRenameEvents() { return renameEvents; }

    public Signal<Integer> getSeasonEvents() { return seasonEvents; }

    public Signal<String> getDescriptionEvents() { return descriptionEvents; }

    public Signal<SnackbarMessage> getSnackbarEvents() { return snackbarEvents; }

    public ObservableProperty<SeasonState> getSeasonState() { return seasonState; }

}
