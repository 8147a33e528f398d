/*
 * Builds an alert saying this build is not compatible with the device, with a button that opens
 * the store product page. Any dismissal finishes the activity, so the screen cannot be used once
 * the dialog closes. That includes the automatic dismissal after the button is pressed.
 */
package yo.host.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import common.lib.android.ui.intent.UriOpener;
import common.lib.android.util.StoreUtil;

import rs.lib.mp.locale.Localization;

public final class UnsupportedVersionDialog {
    public static final UnsupportedVersionDialog instance = new UnsupportedVersionDialog();

    private UnsupportedVersionDialog() {
    }

    /**
     * The dialog is returned unshown; the caller decides when to show it.
     */
    public static final AlertDialog createDialog(Activity activity, String debugMark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The caller's mark is appended to a sad face, so a debugMark of "x" gives the title ":(
        // x".
        String title = ":( " + debugMark;
        builder.setMessage(Localization.get("This version of the app is not compatible with your device.") + " " +
                Localization.get("Please, install YoWindow from Google Play."));
        builder.setTitle(title);
        builder.setPositiveButton(Localization.get("Open Google Play"), (dialogInterface, which) -> openStorePage(activity, dialogInterface, which));
        AlertDialog dialog = builder.create();
        // The dismiss listener is attached to the built dialog rather than the builder. It runs on
        // back, outside taps and after the positive button, and each of these finishes the
        // activity.
        dialog.setOnDismissListener(dialogInterface -> finishActivity(activity, dialogInterface));
        return dialog;
    }

    private static final void openStorePage(Activity activity, DialogInterface dialogInterface, int which) {
        // The product page URL comes from StoreUtil and is opened through UriOpener. Nothing here
        // finishes the activity; the dialog's own dismissal does that.
        UriOpener.open(activity, Uri.parse(StoreUtil.getProductPageUrl()));
    }

    private static final void finishActivity(Activity activity, DialogInterface dialogInterface) {
        activity.finish();
    }
}
