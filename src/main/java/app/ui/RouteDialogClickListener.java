/*
 * Handles dialog button taps, chosen by mode. Mode 0 switches the SIP client's audio output to the
 * tapped route and refreshes the workbench label. Any other mode downloads and installs a release.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.garletra.khb.SipClient;
import com.garletra.khb.WorkbenchActivity;

import java.util.List;

import app.api.AppReleaseInfo;
import app.api.UpdateManager;

// Dialog button actions: choosing an audio output route, or starting an app update.
public final class RouteDialogClickListener implements DialogInterface.OnClickListener {
	public final Object first;
	public final Object second;
	public final int mode;

	/**
	 * The constructor takes mode between the two objects, unlike the field order.
	 */
	public RouteDialogClickListener(Object first, int mode, Object second) {
		this.first = first;
		this.mode = mode;
		this.second = second;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				List routes = (List) first;
				WorkbenchActivity workbench = (WorkbenchActivity) second;
				// The tapped item index selects the route directly, so the route list must be in
				// the same order as the dialog items.
				SipClient.INSTANCE.selectOutputRoute(((AudioRoute) routes.get(which)).id);
				workbench.updateAudioRouteLabel();
				dialog.dismiss();
				break;
			default: {
				Activity activity = (Activity) first;
				AppReleaseInfo releaseInfo = (AppReleaseInfo) second;
				UpdateManager.downloadAndInstall(activity, releaseInfo);
				break;
			}
		}
	}
}
