/*
 * Builds an alert telling the user that both Full and Free editions are installed. Its single
 * button opens the system uninstall screen for the free package and then finishes the calling
 * activity.
 */
package yo.host.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import rs.lib.mp.locale.Localization;

public final class UninstallFreeDialog {

	public static final UninstallFreeDialog instance = new UninstallFreeDialog();

	private UninstallFreeDialog() {
	}

	public static final AlertDialog createUninstallDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String title = Localization.get("Uninstall \"YoWindow Free\"");
		// setCancelable(false) stops the back key and outside taps from closing the dialog, so the
		// uninstall button is the only way out.
		builder.setMessage(Localization.get("You have both Full and Free editions of YoWindow installed.") + "\n"
		+ Localization.get("Please, uninstall YoWindow Free, to avoid the confusion.")).setCancelable(false).setTitle(title)
			.setPositiveButton(Localization.get("Uninstall \"YoWindow Free\""),
				(dialog, which) -> startUninstall(activity, dialog, which));

		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * ACTION_DELETE with a "package:" URI asks the system to show its uninstall confirmation for
	 * that package name.
	 */
	private static final void startUninstall(Activity activity, DialogInterface dialog, int which) {
		Uri packageURI = Uri.fromParts("package", "yo.app.free", null);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
		activity.startActivity(intent);
		// The activity finishes right after the uninstall screen is started, so the user does not
		// return to it whether or not the uninstall goes ahead.
		activity.finish();
	}
}
