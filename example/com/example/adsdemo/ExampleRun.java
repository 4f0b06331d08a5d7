/*
 * Runs ExampleActivity against a local AdServer serving the stubs directory, with the app's
 * manifest meta-data pointing the SDK at it, and accepts the EULA dialog so that the ad calls go
 * out. It then advances the main looper while the request threads answer, stops the server and
 * prints what each ad left behind: the banner view, BrowserActivity intents, pinned shortcuts and
 * posted notifications.
 */
package com.example.adsdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ads.banner.AdConfig;
import com.ads.banner.BrowserActivity;

import stubs.AdServer;

/**
 * Runs ExampleActivity under Robolectric against the ad server's stand-in on 127.0.0.1, with the
 * app's manifest meta-data pointing there, and prints what each ad call reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(Paths.get("stubs"), 0);
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString(AdConfig.META_SERVER, server.address());
		// This must precede setupActivity, because AdSdk's constructor calls
		// AdConfig.loadSettings, which reads META_SERVER only at that point.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

		ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
		System.out.println("user: taps Accept");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Thirty seconds of the app's time, while the ad server's answers come in.
		for (int i = 0; i < 300; i++) {
			// idleFor runs due main-thread tasks, such as the icon and push calls delayed 11000
			// and 22000 ms, while the real sleep lets UrlPinger threads post their answers; 300
			// steps of 100 ms reach 30 s, past the push call.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		server.stop();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// start360BannerAd adds its layout last through addContentView, and that layout's first
		// child is the AdView.
		ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		System.out.println("360 banner: " + banner.getChildAt(0).getClass().getSimpleName() + " added at the bottom, "
				+ (server.requests().contains("/banner") ? "its banner fetched from the ad server" : "no banner fetched"));
		// Each call takes the next recorded intent until none remain; only those aimed at
		// BrowserActivity are printed.
		for (Intent shown; (shown = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (BrowserActivity.class.getName().equals(shown.getComponent().getClassName())) {
				System.out.println("interstitial: BrowserActivity opened on " + shown.getDataString());
			}
		}
		for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
			System.out.println("icon: shortcut \"" + shortcut.getShortLabel() + "\" pinned, opening "
					+ shortcut.getIntent().getDataString());
		}
		for (Notification push : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("push: notification \"" + push.extras.getString(Notification.EXTRA_TITLE) + "\" posted");
		}
	}
}
