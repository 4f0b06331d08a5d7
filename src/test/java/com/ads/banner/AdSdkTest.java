/*
 * Robolectric tests drive AdSdk and AdSdkBase against a local AdServer that StandIn starts on a
 * free port before each test and that is stopped after it. Each test builds an AdSdk, which puts
 * up the EULA dialog; acceptedSdk clicks its positive button so ads may go, while other tests
 * decline it, change the advertising id or limit ad tracking first. Results are read three ways:
 * the StandIn.Listener's counts and last error, the paths the server logged, and what
 * Robolectric's shadows record of started activities, shortcuts, notifications and views.
 * StandIn.await runs the main looper until the SDK's background work has brought about the
 * expected state.
 */
package com.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.AdServer;

/**
 * The SDK's entry: its switch, EULA, cache, timers and each kind of ad, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private AdServer server;
	private Activity activity;
	private ContentResolver settings;
	/**
	 * Receives every AdCallback the SDK makes; tests read its loaded count and last error.
	 */
	private StandIn.Listener ads;
	private Eula eula;

	/** An EulaListener that counts what it is told. */
	private static final class Eula implements EulaListener {
		int shown;
		/**
		 * A Boolean rather than a boolean, so it stays null until the dialog is answered and a
		 * test can tell no answer from a no.
		 */
		Boolean answer;

		@Override
		public void showingEula() {
			shown++;
		}

		@Override
		public void optinResult(boolean yesNo) {
			answer = yesNo;
		}
	}

	@Before
	public void setUp() throws Exception {
		// A new server per test keeps each request log to that test's own calls.
		server = StandIn.start();
		activity = Robolectric.setupActivity(Activity.class);
		settings = activity.getContentResolver();
		ads = new StandIn.Listener();
		eula = new Eula();
		// Each test is a new run of the app, with no EULA left showing by the one before.
		AdSdkBase.setEulaShowing(false);
	}

	@After
	public void tearDown() {
		// Frees the port; the VAST error test stops this server itself and starts another one,
		// which this then stops.
		server.stop();
	}

	/**
	 * Clicks the given button on the most recent dialog, then idles the main looper so anything
	 * the click posts has run before the test checks the result.
	 */
	private void answerEula(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds an AdSdk and accepts its EULA, which every ad test needs before an ad call is
	 * allowed.
	 */
	private AdSdk acceptedSdk() {
		AdSdk sdk = new AdSdk(activity, ads, eula);
		answerEula(DialogInterface.BUTTON_POSITIVE);
		return sdk;
	}

	/**
	 * Counts exact matches of the logged path and query, so "/icon" does not match a request such
	 * as "/icon?x=1".
	 */
	private long requests(String path) {
		return Collections.frequency(server.requests(), path);
	}

	/**
	 * Waits for exactly one load, then takes the next started activity, which must be
	 * BrowserActivity; taking it consumes it, so a second call would see the next one.
	 */
	private Intent shownAd() throws InterruptedException {
		StandIn.await(() -> ads.loaded == 1);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), shown.getComponent().getClassName());
		return shown;
	}

	@Test
	public void theSwitchIsOnUntilTurnedOffAndThenRefusesAds() throws Exception {
		// The switch is read through the context, so an AdSdk made after it is turned off still
		// sees it off, and startIconAd reports the error without sending any /icon request.
		acceptedSdk();
		assertTrue(AdSdkBase.isSDKEnabled(activity));
		AdSdkBase.enableSDK(activity, false);
		AdSdk sdk = new AdSdk(activity, ads, eula);
		assertFalse(AdSdkBase.isSDKEnabled(activity));
		sdk.startIconAd();
		assertEquals("The SDK is disabled", ads.error);
		assertEquals(0, requests("/icon"));
	}

	@Test
	public void anAcceptedEulaIsRecordedAndAdsMayGo() {
		// Before any answer the dialog is up and counted once, and an ad call is refused with the
		// EULA error rather than the disabled error.
		AdSdk sdk = new AdSdk(activity, ads, eula);
		assertEquals(1, eula.shown);
		assertTrue(AdSdkBase.isEulaShowing());
		sdk.startPushAd();
		assertEquals("The EULA is not accepted", ads.error);

		answerEula(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Boolean.TRUE, eula.answer);
		assertFalse(AdSdkBase.isEulaShowing());
		assertTrue(AdSdkBase.isEulaAccepted(activity));
		// Once accepted, canShowEula is false, so the dialog is not put up again on this device.
		assertFalse(AdSdkBase.canShowEula(activity));
		assertTrue(AdSdkBase.isSDKEnabled(activity));
	}

	@Test
	public void aDeclinedEulaTurnsTheSdkOff() {
		new AdSdk(activity, ads, eula);
		// Declining turns the SDK switch off as well as leaving wasEulaAccepted false.
		answerEula(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Boolean.FALSE, eula.answer);
		assertFalse(AdSdkBase.isEulaShowing());
		assertFalse(AdSdkBase.isSDKEnabled(activity));
		assertFalse(AdSdkBase.wasEulaAccepted(activity));
	}

	@Test
	public void theEulaIsAskedAgainOnlyWhenTheAdvertisingIdChanges() {
		// Acceptance is tied to the advertising id in Settings.Secure: the same id keeps shown at
		// 1, while a new id asks again and clears isEulaAccepted.
		Settings.Secure.putString(settings, "advertising_id", "first-id");
		acceptedSdk();
		new AdSdk(activity, ads, eula);
		assertEquals(1, eula.shown);

		Settings.Secure.putString(settings, "advertising_id", "second-id");
		new AdSdk(activity, ads, eula);
		assertEquals(2, eula.shown);
		assertFalse(AdSdkBase.isEulaAccepted(activity));
	}

	@Test
	public void theEulaIsNeverAskedWithAdTrackingLimited() {
		// With limit_ad_tracking set to 1, no dialog is built at all and the EULA stays
		// unaccepted.
		Settings.Secure.putInt(settings, "limit_ad_tracking", 1);
		new AdSdk(activity, ads, eula);
		assertEquals(0, eula.shown);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(AdSdkBase.isEulaAccepted(activity));
	}

	@Test
	public void aSavedAdIsDeletedOnceItsTwoHoursPass() throws Exception {
		AdSdk sdk = acceptedSdk();
		// Both kinds are saved at the same moment, so one clock jump tests both expiries.
		sdk.saveJson(AdConfig.AdType.smartwall, "{\"url\": \"http://ads.test/wall\"}");
		sdk.saveVideoJson("<VAST/>", "http://ads.test/ad.mp4");
		assertTrue(sdk.isAdAvilable(AdConfig.AdType.smartwall));
		assertTrue(sdk.isAdAvilable(AdConfig.AdType.video));

		// Advancing by exactly two hours is enough, so the limit counts as passed at the two-hour
		// mark itself; getJson and the video URL then come back null, so the entries are deleted,
		// not just reported as unavailable.
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		assertFalse(sdk.isAdAvilable(AdConfig.AdType.smartwall));
		assertNull(sdk.getJson(AdConfig.AdType.smartwall));
		assertFalse(sdk.isAdAvilable(AdConfig.AdType.video));
		assertNull(sdk.getVideoAdJson()[1]);
	}

	@Test
	public void eachTimerRefusesASecondCallUntilItsTimePasses() throws Exception {
		AdSdk sdk = acceptedSdk();
		// The smartwall call goes through, and the icon call right after it is refused, so the
		// icon waits on the same timer; the first video call still goes through, so video has its
		// own timer, and the second video call is refused.
		sdk.startInterstitialAd(AdConfig.AdType.smartwall);
		sdk.startIconAd();
		assertEquals("Too early for another ad call", ads.error);
		sdk.startInterstitialAd(AdConfig.AdType.video);
		sdk.startInterstitialAd(AdConfig.AdType.video);
		sdk.start360BannerAd(activity);
		// Clears the icon's error so that the check below proves it is the second banner call that
		// was refused.
		ads.error = null;
		sdk.start360BannerAd(activity);
		assertEquals("Too early for another ad call", ads.error);
		// The two loads and the single /banner request show that each kind's first call went out,
		// and that no /icon request was sent.
		StandIn.await(() -> ads.loaded == 2 && requests("/banner") == 1);
		assertEquals(1, requests("/smartwall"));
		assertEquals(0, requests("/icon"));
		assertEquals(1, requests("/video"));

		// Eleven seconds later the icon is allowed but video is still refused, so the icon's wait
		// is at most eleven seconds and the video's is longer.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		sdk.startIconAd();
		sdk.startInterstitialAd(AdConfig.AdType.video);
		StandIn.await(() -> requests("/icon") == 1);
		assertEquals(1, requests("/video"));
	}

	@Test
	public void aSmartwallIsCachedAndShown() throws Exception {
		AdSdk sdk = acceptedSdk();
		sdk.startInterstitialAd(AdConfig.AdType.smartwall);
		// BrowserActivity opens the page URL from the server's smartwall ad, and the ad stays
		// cached after being shown.
		assertEquals(server.address() + "/page/smartwall", shownAd().getDataString());
		assertTrue(sdk.isSmartwallAd());
		assertTrue(sdk.isAdAvilable(AdConfig.AdType.smartwall));
	}

	@Test
	public void withCachingOffNoAdIsShown() throws Exception {
		// The setting goes into the app meta-data before the AdSdk is made; with caching off the
		// call fails with an error that starts with the ad kind, nothing loads and no activity
		// starts.
		StandIn.setting(AdConfig.META_CACHING, false);
		AdSdk sdk = acceptedSdk();
		sdk.startInterstitialAd(AdConfig.AdType.smartwall);
		StandIn.await(() -> ads.error != null);
		assertTrue(ads.error.startsWith("smartwall"));
		assertEquals(0, ads.loaded);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aVideoIsCachedShownAndItsImpressionPinged() throws Exception {
		AdSdk sdk = acceptedSdk();
		sdk.startInterstitialAd(AdConfig.AdType.video);
		// BrowserActivity gets the media URL from the VAST, the VAST text is kept in slot 0 of
		// getVideoAdJson, and the impression tracker is requested once.
		assertEquals(server.address() + "/media/ad.mp4", shownAd().getDataString());
		assertTrue(sdk.getVideoAdJson()[0].contains("<VAST"));
		StandIn.await(() -> requests("/track/video-impression") == 1);
	}

	@Test
	public void aVastErrorIsPingedAndReported() throws Exception {
		server.stop();
		Path folder = Files.createTempDirectory("vast");
		// This folder holds only an error-only video.xml; the server fills {{server}} with its own
		// address, so the error ping comes back to it and can be counted.
		Files.write(folder.resolve("video.xml"),
				"<VAST version=\"3.0\"><Error>{{server}}/vast/no-ad</Error></VAST>".getBytes(StandardCharsets.UTF_8));
		server = StandIn.start(folder);
		AdSdk sdk = acceptedSdk();
		sdk.startInterstitialAd(AdConfig.AdType.video);
		StandIn.await(() -> requests("/vast/no-ad") == 1 && ads.error != null);
		assertTrue(ads.error.startsWith("video"));
		assertEquals(0, ads.loaded);
		// A failed VAST is pinged once, reported with an error that starts with "video", and is
		// not cached.
		assertFalse(sdk.isAdAvilable(AdConfig.AdType.video));
	}

	@Test
	public void the360BannerIsAddedAtTheBottomAndRemoved() throws Exception {
		AdSdk sdk = acceptedSdk();
		ViewGroup content = activity.findViewById(android.R.id.content);
		int before = content.getChildCount();
		// The banner is added at once as a new last child of the content view, inside a
		// RelativeLayout that aligns it to the parent bottom, and removal brings the child count
		// back.
		sdk.start360BannerAd(activity);
		assertEquals(before + 1, content.getChildCount());
		ViewGroup layout = (ViewGroup) content.getChildAt(before);
		View banner = layout.getChildAt(0);
		assertTrue(banner instanceof AdView);
		int[] rules = ((android.widget.RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(android.widget.RelativeLayout.TRUE, rules[android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM]);
		StandIn.await(() -> ((AdView) banner).loading != null);

		sdk.remove360BannerAd(activity);
		assertEquals(before, content.getChildCount());
	}

	@Test
	public void anIconAdPinsAShortcut() throws Exception {
		AdSdk sdk = acceptedSdk();
		// An icon ad pins one shortcut whose label and intent data come from the server's icon ad.
		sdk.startIconAd();
		StandIn.await(() -> ads.loaded == 1);
		List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("Stand-in icon", pinned.get(0).getShortLabel().toString());
		assertEquals(server.address() + "/page/icon", pinned.get(0).getIntent().getDataString());
	}

	@Test
	public void aPushAdPostsANotification() throws Exception {
		AdSdk sdk = acceptedSdk();
		// A push ad posts one notification with the ad's title and a content intent for the tap.
		sdk.startPushAd();
		StandIn.await(() -> ads.loaded == 1);
		List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Stand-in push", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(posted.get(0).contentIntent);
	}
}
