/*
 * Runs a help wizard as a chain of alert dialogs over the main fragment. show() builds a tree of
 * HelpPage nodes and opens its root. The root is a list of problems: current weather, forecast,
 * and optionally location and a widget article. Choosing a row opens that child, and the back key
 * walks up through parent links. Only one dialog exists at a time: openPage dismisses the previous
 * one, with its listener removed, before building the next. Page buttons hand off to weather
 * settings, location search or issue reporting, and pageSignal fires null whenever help closes.
 */
package yo.host.dialogs.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import common.lib.android.ui.ActivityLauncher;
import common.lib.android.ui.IntentFactory;
import common.lib.android.ui.intent.UriOpener;
import common.lib.android.util.weather.WeatherProviderUtil;

import lib.core.Flags;
import lib.core.Logger;

import rs.lib.mp.Analytics;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Localization;

import yo.activity.MainFragment;
import yo.app.R;
import yo.host.Host;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.StationInfo;
import yo.weather.ui.mp.CurrentWeatherSettingsActivity;
import yo.weather.ui.mp.settings.WeatherSettingsTracker;

public class HelpController {
    private static final String TAG = "HelpController";
    /**
     * Page kinds that openPage and buildListPage branch on. The root uses 100; the problem pages
     * use 2 to 5.
     */
    private static final int KIND_ROOT = 100;
    private static final int KIND_WEATHER = 2;
    private static final int KIND_FORECAST = 3;
    private static final int KIND_LOCATION = 4;
    private static final int KIND_WIDGET = 5;

    /**
     * Page whose dialog is showing. It becomes null when back is pressed on the root, and
     * onPageDismissed compares against it.
     */
    private HelpPage currentPage;
    private HelpPage rootPage;
    /**
     * Created fresh on each show() and told of a change whenever a settings screen opened from
     * help returns.
     */
    private WeatherSettingsTracker settingsTracker;
    /**
     * Not set on a dialog directly; openPage's wrapper calls it after onPageDismissed. It
     * dispatches null, which is the only value pageSignal is ever given, to mark that help has
     * closed.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            pageSignal.dispatch(null);
        }
    };
    private View.OnClickListener currentWeatherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logEvent("help_current_change", null);
            // dismissDialog removes the dismiss listener, so leaving for settings neither unlocks
            // orientation nor signals that help closed.
            dismissDialog();
            Intent intent = new Intent(activityHost.getContext(), CurrentWeatherSettingsActivity.class);
            // Station settings are turned off for the screen opened from help.
            intent.putExtra("allow_station_settings", false);
            ActivityLauncher navigator = activityHost.getActivityLauncher();
            // The result callback is registered before launch so the return from settings is
            // caught.
            navigator.onResult.add(result -> closeSettings(result));
            navigator.launch(activityHost, intent);
        }

        // The result is not inspected. Any return from settings counts as a possible change.
        // After detach there is no host to tell.
        private void closeSettings(ActivityLauncher.Result result) {
            if (activityHost == null) {
                return;
            }
            activityHost.onWeatherSettingsChanged();
            HelpController.this.settingsTracker.onSettingsChanged();
        }
    };
    /**
     * Same flow as the current-weather button, but it opens the general settings screen built by
     * IntentFactory with a null argument.
     */
    private View.OnClickListener forecastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logEvent("help_forecast_change", null);
            dismissDialog();
            Intent intent = IntentFactory.createSettingsIntent(null);
            ActivityLauncher navigator = activityHost.getActivityLauncher();
            navigator.onResult.add(result -> closeSettings(result));
            navigator.launch(activityHost, intent);
        }

        // Like the current-weather callback, this ignores the result and returns early when
        // detach() has cleared the host.
        private void closeSettings(ActivityLauncher.Result result) {
            if (activityHost == null) {
                return;
            }
            activityHost.onWeatherSettingsChanged();
            HelpController.this.settingsTracker.onSettingsChanged();
        }
    };
    /**
     * Ends help fully through closeHelp before opening location search, so orientation is unlocked
     * and the close is signalled first.
     */
    private View.OnClickListener searchHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logEvent("help_wrong_location_search_home", null);
            closeHelp();
            activityHost.openLocationSearch(true);
        }
    };
    /**
     * The dialog currently showing; dismissDialog resets it to null.
     */
    private AlertDialog dialog;
    public Signal<HelpPage> pageSignal = new Signal<>();
    /**
     * Source of the host activity, location model, launcher and issue reporter. detach() sets it
     * to null.
     */
    private MainFragment activityHost;

    public HelpController(MainFragment activity) {
        activityHost = activity;
    }

    /**
     * Always resets to unspecified, even though lockOrientation only locks in debug builds.
     */
    private void unlockOrientation() {
        Logger.debug(TAG, "unlockOrientationIfPossible:");
        activityHost.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Builds the current-weather page. The text lists common reasons for a mismatch, or warns
     * about a private station, and a Change button opens current weather settings.
     */
    private void buildCurrentPage(AlertDialog.Builder builder) {
        Location location = getSelectedLocation();
        LayoutInflater inflater = LayoutInflater.from(activityHost.getHostActivity());
        View view = inflater.inflate(R.layout.help_page_weather_provider, null);
        TextView textView = view.findViewById(R.id.text);
        String s = Localization.get("Usually, the weather doesn't match when:") + "\n\u2022 " + Localization.get("The closest weather station is far away.") + "\n\u2022 " + Localization.get("The weather often changes during the day.");

        StationInfo station = location.getInfo().getStation();
        // A missing station counts as not private, so the station name below is only read when the
        // station is non-null.
        boolean isPrivate = station != null ? station.isPrivate() : false;
        if (isPrivate) {
            s = Localization.get("The weather is reported from a Private Weather Station.") + " " +
                    Localization.get("This station may not be reliable.") + "\n\n" +
                    Localization.get("We strongly advise you to change the weather source.");
        }
        textView.setText(s);

        // The provider id resolved for the "current" slot is mapped to a display name. A private
        // station's own name replaces it.
        String providerId = location.getManager().resolveProviderId(location.getId(), "current");
        providerId = WeatherProviderUtil.getProviderName("current", providerId);
        if (isPrivate) {
            providerId = station.getName();
        }

        TextView locationText = view.findViewById(R.id.location);
        // Parsed as HTML so the provider is bold. For a location "Oslo" with provider "P", the
        // line reads "Oslo. Current weather: P" with "P" in bold.
        locationText.setText(Html.fromHtml(getLocationName() + ". " + Localization.get("Current weather") + ": " + ("<b>" + providerId + "</b>")));
        // The separate provider view is hidden because the provider name is shown inline in the
        // location line.
        view.findViewById(R.id.provider).setVisibility(View.GONE);

        Button button = view.findViewById(R.id.button);
        button.setText(Localization.get("Change"));
        button.setOnClickListener(currentWeatherClickListener);

        builder.setView(view);
    }

    /**
     * Uses the same layout as the current page, but for the "forecast" slot and with no
     * private-station branch.
     */
    private void buildForecastPage(AlertDialog.Builder builder) {
        Location location = getSelectedLocation();
        LayoutInflater inflater = LayoutInflater.from(activityHost.getHostActivity());
        View view = inflater.inflate(R.layout.help_page_weather_provider, null);
        TextView textView = view.findViewById(R.id.text);
        String s = Localization.get("Unfortunately, even today, scientists can't predict the weather with 100% accuracy.") + "\n\n";
        s += Localization.get("If the weather forecast is constantly wrong, try to change the weather service.");
        textView.setText(s);

        String providerId = location.getManager().resolveProviderId(location.getId(), "forecast");
        providerId = WeatherProviderUtil.getProviderName("forecast", providerId);
        TextView locationText = view.findViewById(R.id.location);
        locationText.setText(Html.fromHtml(getLocationName() + ". " + Localization.get("Weather forecast") + ": " + ("<b>" + providerId + "</b>")));
        view.findViewById(R.id.provider).setVisibility(View.GONE);

        Button button = view.findViewById(R.id.button);
        button.setText(Localization.get("Change"));
        button.setOnClickListener(forecastClickListener);

        builder.setView(view);
    }

    /**
     * Builds a list page whose adapter reads page.children directly, so the page must have
     * children. The root always has at least the weather and forecast entries.
     */
    private void buildListPage(AlertDialog.Builder builder, final HelpPage page) {
        LayoutInflater inflater = LayoutInflater.from(activityHost.getHostActivity());
        View view = inflater.inflate(R.layout.help_page_list, null);

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public HelpPage getItem(int position) {
                return page.children.get(position);
            }

            @Override
            public int getCount() {
                return page.children.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(activityHost.getHostActivity()).inflate(R.layout.help_page_list_item, viewGroup, false);
                }
                HelpPage child = getItem(position);
                TextView title = view.findViewById(R.id.title);
                title.setText(child.itemTitle);

                ImageView icon = view.findViewById(R.id.icon);
                // INVISIBLE rather than GONE keeps the icon's space, so titles line up. The widget
                // row has icon id 0 and shows an empty slot.
                icon.setVisibility(child.iconResId != 0 ? View.VISIBLE : View.INVISIBLE);

                // Only a positive id is loaded, so a row with no icon keeps whatever image its
                // reused view last held.
                if (child.iconResId > 0) {
                    icon.setImageResource(child.iconResId);
                }
                return view;
            }
        };

        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Row positions map one to one onto page.children, so the position alone picks the child.
        listView.setOnItemClickListener((parent, view1, position, id) -> onItemSelected(page, parent, view1, position, id));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        builder.setView(view);

        // Only the root page shows the Report issue action below the list.
        if (page.kind == KIND_ROOT) {
            View actionSection = view.findViewById(R.id.action_section);
            actionSection.setVisibility(View.VISIBLE);
            actionSection.setOnClickListener(this::onReportIssueClick);
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_send_grey600_24dp);
            TextView title = view.findViewById(R.id.title);
            title.setText(Localization.get("Report issue"));
        }
    }

    /**
     * Rebuilt on every show(), so labels follow the current locale and the location entry follows
     * the current geolocation setting. displayMode 1 marks the list page and 2 marks single pages.
     */
    private void createRootPage() {
        rootPage = new HelpPage();
        rootPage.kind = KIND_ROOT;
        rootPage.displayMode = 1;
        rootPage.title = Localization.get("What happened?");

        HelpPage page;
        String label;

        label = Localization.get("Weather on screen doesn't match weather outside");
        page = new HelpPage();
        page.kind = KIND_WEATHER;
        page.displayMode = 2;
        page.title = label;
        page.itemTitle = label;
        page.iconResId = R.drawable.ic_cloud_queue_grey_24dp;
        rootPage.addChild(page);

        label = Localization.get("Forecast doesn't come true");
        page = new HelpPage();
        page.kind = KIND_FORECAST;
        page.displayMode = 2;
        page.title = label;
        page.itemTitle = label;
        page.iconResId = R.drawable.ic_cloud_queue_grey_24dp;
        rootPage.addChild(page);

        // The wrong-location entry appears only when geolocation is enabled.
        if (Host.getInstance().getModel().getLocationManager().isGeoLocationEnabled()) {
            label = Localization.get("Location is wrong");
            page = new HelpPage();
            page.kind = KIND_LOCATION;
            page.displayMode = 2;
            page.title = label;
            page.itemTitle = label;
            page.iconResId = R.drawable.ic_my_location_grey_24dp;
            rootPage.addChild(page);
        }

        // The widget entry appears only for Russian. It has a fixed title that does not go through
        // Localization, and it has no icon.
        if (Localization.isRussian()) {
            page = new HelpPage();
            page.kind = KIND_WIDGET;
            page.displayMode = 2;
            page.title = "Виджет не обновляется";
            page.itemTitle = "Виджет не обновляется";
            rootPage.addChild(page);
        }
    }

    /**
     * Builds the wrong-location page: an explanation plus a button that ends help and opens manual
     * location search.
     */
    private void buildLocationPage(AlertDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(activityHost.getHostActivity());
        View view = inflater.inflate(R.layout.help_page_text_with_action, null);
        TextView textView = view.findViewById(R.id.text);
        String s = Localization.get("Unfortunately, automatic location search may be incorrect.") + "\n\n";
        s += Localization.get("Try to find your place manually.");
        textView.setText(s);

        Button button = view.findViewById(R.id.button);
        button.setText(Localization.get("Find your location"));
        button.setOnClickListener(searchHomeClickListener);

        builder.setView(view);
    }

    /**
     * Ends help entirely: the dialog goes away, orientation is unlocked and pageSignal gets null.
     */
    private void closeHelp() {
        dismissDialog();
        // dismissDialog suppresses the dismiss listener, so the close must be signalled and the
        // orientation unlocked here.
        unlockOrientation();
        pageSignal.dispatch(null);
    }

    /**
     * Clearing the listener before dismiss keeps page switches from unlocking orientation or
     * signalling a close. Any caller that really ends help must do both itself.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    private Location getSelectedLocation() {
        return activityHost.getLocationModel().getSelectedLocation();
    }

    private String getLocationName() {
        return activityHost.getLocationModel().getSelectedLocation().getInfo().getName();
    }

    /**
     * Moves one level up. From a child it reopens the parent's dialog. From the root it only
     * clears currentPage, so the root dialog's own dismissal then finds currentPage null and
     * unlocks.
     */
    private void goBack() {
        if (currentPage == null) {
            return;
        }
        if (currentPage.parent == null) {
            currentPage = null;
            return;
        }
        openPage(currentPage.parent);
    }

    private void onItemSelected(HelpPage parent, AdapterView adapterView, View view, int position, long id) {
        HelpPage child = parent.children.get(position);
        openPage(child);
    }

    private void onReportIssueClick(View view) {
        Analytics.logEvent("report_issue", null);
        closeHelp();
        activityHost.getIssueReporter().report();
    }

    /**
     * Acts only on the key-up of the back key. Returning false leaves the key to the dialog's own
     * handling as well.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return false;
    }

    /**
     * Unlocks only when the dismissed page is the current one, or when back was pressed on the
     * root.
     */
    private void onPageDismissed(HelpPage page, DialogInterface dialog) {
        Logger.debugFormat(TAG, "onDismiss: %s", page);
        if (currentPage == page || currentPage == null) {
            unlockOrientation();
        }
    }

    /**
     * Locks only in debug builds. Below API 18 plain PORTRAIT is used, since USER_PORTRAIT only
     * exists from API 18.
     */
    private void lockOrientation() {
        if (Flags.debug) {
            Logger.debug(TAG, "lockOrientation:");
            Activity activity = activityHost.getHostActivity();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
        }
    }

    /**
     * Shows a page. The previous dialog is removed silently, a new dialog is built by kind, and
     * currentPage is set before showing.
     */
    private void openPage(HelpPage page) {
        Logger.debugFormat(TAG, "openPage: %s", page);
        dismissDialog();

        // The widget problem page is an external article, not a dialog
        if (page.kind == KIND_WIDGET) {
            Analytics.logEvent("help_widget_update_problem", null);
            UriOpener.open(activityHost.getHostActivity(), Uri.parse("https://help.example/widget-not-updating"));
            // No dialog is left for the widget article, so help is closed right away and the close
            // is signalled.
            closeHelp();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activityHost.getHostActivity());
        if (!TextUtils.isEmpty(page.title)) {
            builder.setTitle(page.title);
        }

        // Kind is checked before displayMode. A page matching none of these branches gets a dialog
        // with only a title.
        if (page.kind == KIND_WEATHER) {
            Analytics.logEvent("help_current", null);
            buildCurrentPage(builder);
        } else if (page.kind == KIND_FORECAST) {
            Analytics.logEvent("help_forecast", null);
            buildForecastPage(builder);
        } else if (page.kind == KIND_LOCATION) {
            Analytics.logEvent("help_wrong_location", null);
            buildLocationPage(builder);
        } else if (page.displayMode == 1) {
            buildListPage(builder, page);
        }

        // Each page's dialog gets its own back-key handler, so back works at every level.
        builder.setOnKeyListener((dialog, keyCode, event) -> onBackKey(dialog, keyCode, event));

        dialog = builder.create();
        // The wrapper runs the page-specific unlock check first, then signals that help closed.
        dialog.setOnDismissListener(dialog -> {
            onPageDismissed(page, dialog);
            dismissListener.onDismiss(dialog);
        });

        // Set before show so back and dismiss handling see this page as current.
        currentPage = page;
        dialog.show();
    }

    /**
     * Only the settings result callbacks check for the cleared host. Other handlers use
     * activityHost unchecked.
     */
    public void detach() {
        activityHost = null;
    }

    /**
     * Order matters. The tracker must exist before any settings button can report back, and the
     * root must be built before it is opened. Orientation is locked before the first dialog
     * appears.
     */
    public void show() {
        Analytics.logEvent("help_open", null);

        settingsTracker = new WeatherSettingsTracker();
        settingsTracker.start();

        createRootPage();
        lockOrientation();
        openPage(rootPage);
    }

    /**
     * A node in the help tree. Children are created lazily, and parent links are what goBack
     * follows.
     */
    private static class HelpPage {
        private List<HelpPage> children;
        public int kind;
        public int displayMode;
        public String title;
        public HelpPage parent;
        public String itemTitle;
        public int iconResId;

        /**
         * Creates the child list on first use and sets the back link, so a page gets a parent only
         * by being added here.
         */
        public void addChild(HelpPage page) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(page);
            page.parent = this;
        }

        @Override
        public String toString() {
            // Used in the debug log lines of openPage and onPageDismissed. The value printed after
            // "type=" is displayMode.
            return super.toString() + String.format(": type=%d, title=%s", displayMode, title);
        }
    }
}
