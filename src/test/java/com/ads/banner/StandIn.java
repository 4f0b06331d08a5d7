package com.ads.banner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/**
 * Test helper: starts the ad server's stand-in, points the app's settings at it and waits for
 * what the SDK's threads bring about.
 */
final class StandIn {

	private StandIn() {
	}

	/** Starts the stand-in on a free port, serving the folder, and points the settings at it. */
	static AdServer start(Path folder) throws Exception {
		// Port 0 lets the system pick a free port, which address() reads back.
		AdServer server = new AdServer(folder, 0);
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString(AdConfig.META_SERVER, server.address());
		// Replaces the whole meta-data Bundle, so call setting() after each start, never before
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		return server;
	}

	/** Sets one of the app's on/off settings, as its manifest meta-data would. */
	static void setting(String key, boolean value) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean(key, value);
	}

	static AdServer start() throws Exception {
		// Resolved from the working directory, so tests must run where the stubs folder is.
		return start(Paths.get("stubs"));
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms sleep give the ten seconds. Idling first runs what the SDK's threads
		// posted to the main thread.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("Timed out");
	}

	/** An AdCallback that counts what it is told. */
	static final class Listener implements AdCallback {
		int loaded;
		int clicked;
		/**
		 * Only the latest error is kept.
		 */
		String error;

		@Override
		public void onAdLoadedListener() {
			loaded++;
		}

		@Override
		public void onAdError(String error) {
			this.error = error;
		}

		@Override
		public void onAdClickedListener() {
			clicked++;
		}
	}
}
