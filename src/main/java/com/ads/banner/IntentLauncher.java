package com.ads.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the activities that an ad's click asks for.
 */
final class IntentLauncher {

	private IntentLauncher() {
	}

	/**
	 * Opens the URL in whatever app views it.
	 */
	static void openUrl(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the link in the SDK's own BrowserActivity.
	 */
	static void openWebLink(Context context, String link) {
		start(context, new Intent(context, BrowserActivity.class).setData(Uri.parse(link)));
	}

	/**
	 * Opens a new mail to the address with the given subject.
	 */
	static void sendEmail(Context context, String address, String subject) {
		// fromParts encodes the address as the mailto URI's part.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Needed when the context is not an Activity, such as the application context, since
		// Android refuses to start an activity from such a context without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
