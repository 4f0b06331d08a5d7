/*
 * Robolectric tests of AdView, which fetches a banner from the local AdServer, loads it into an
 * ImageBanner held in adView.loading and only then adds it as a child. Each test gets a fresh
 * server, listener and AdView; fetchedBanner attaches the AdView to the activity, which starts the
 * /banner request, and waits until loading is set. Tests then play the WebView's part by calling
 * the banner's WebViewClient directly with page-finished, error and link events, and check
 * children, listener counts, started intents and the server's request log. Each click test sends
 * an ACTION_DOWN touch before the link.
 */
package com.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.AdServer;

/**
 * Banner display, clicks and reports: an AdView fetching its banner from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private AdServer server;
	private StandIn.Listener listener;
	private Activity activity;
	/**
	 * Made in setUp, before StandIn.setting can change the meta-data, so the test-mode test builds
	 * its own AdView after the setting.
	 */
	private AdView adView;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		listener = new StandIn.Listener();
		activity = Robolectric.setupActivity(Activity.class);
		adView = new AdView(activity, listener);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Shows the AdView and waits for the stand-in's banner to be loading. */
	private ImageBanner fetchedBanner() throws Exception {
		// Attaching the view is the only step here that starts a fetch.
		activity.setContentView(adView);
		StandIn.await(() -> adView.loading != null);
		return adView.loading;
	}

	private static WebViewClient client(ImageBanner banner) {
		// Robolectric keeps the client the banner set, so tests call its callbacks as the WebView
		// would.
		return shadowOf(banner).getWebViewClient();
	}

	@Test
	public void showsTheFetchedUrlBannerAndReplacesItOnceTheNextHasComeIn() throws Exception {
		ImageBanner banner = fetchedBanner();
		String page = server.address() + "/page/banner";
		assertEquals(page, shadowOf(banner).getLastLoadedUrl());
		// The loading banner is not a child until its page finishes, so a half-loaded ad is never
		// shown.
		assertEquals(0, adView.getChildCount());

		client(banner).onPageFinished(banner, page);
		StandIn.await(() -> adView.getChildCount() == 1);
		assertEquals(banner, adView.getChildAt(0));
		assertEquals(1, listener.loaded);
		// Once added, the banner's width is set to the AdView's ad width.
		assertEquals(adView.getAdWidth(), banner.getLayoutParams().width);

		// A text ad (adType 0) is shown straight from its config with no fetch; once its page
		// finishes it is added beside the old banner and animated in, and the end of its animation
		// removes the old banner, leaving one child.
		adView.showAd(new AdConfig("{\"adType\": 0, \"body\": \"next\"}"));
		ImageBanner next = adView.loading;
		client(next).onPageFinished(next, "about:blank");
		StandIn.await(() -> adView.getChildCount() == 2 && !shadowOf(next).getAnimations().isEmpty());
		next.onAnimationEnd();
		assertEquals(1, adView.getChildCount());
		assertEquals(next, adView.getChildAt(0));
	}

	@Test
	public void showsHtmlAndTextBanners() throws Exception {
		// adType 1 carries its HTML in the url field; the loaded data wraps it and includes the ad
		// width.
		adView.showAd(new AdConfig("{\"adType\": 1, \"url\": \"<p>html ad</p>\"}"));
		ShadowWebView.LoadDataWithBaseURL html = shadowOf(adView.loading).getLastLoadDataWithBaseURL();
		assertTrue(html.data.contains("<p>html ad</p>"));
		assertTrue(html.data.contains(String.valueOf(adView.getAdWidth())));

		// A text ad takes its words from body, and the new data holds none of the earlier HTML.
		adView.showAd(new AdConfig("{\"adType\": 0, \"body\": \"text ad body\"}"));
		ShadowWebView.LoadDataWithBaseURL text = shadowOf(adView.loading).getLastLoadDataWithBaseURL();
		assertTrue(text.data.contains("text ad body"));
		assertFalse(text.data.contains("<p>html ad</p>"));
	}

	@Test
	public void aClickGoesThroughTheClickReportAndFiresTheTrackers() throws Exception {
		ImageBanner banner = fetchedBanner();
		long now = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		String landing = "https://shop.example/landing?a=1";
		// Returning true means the WebView does not follow the link itself; the app instead starts
		// a VIEW intent to report URL 13 with the landing URL URL-encoded at its end, and report
		// URL 13 is cleared after this one use.
		assertTrue(client(banner).shouldOverrideUrlLoading(banner, landing));

		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		String link = opened.getDataString();
		assertTrue(link.startsWith(server.address() + "/report/13"));
		assertTrue(link.endsWith(URLEncoder.encode(landing, "UTF-8")));
		assertNull(banner.adConfig.getReportUrl(13));
		StandIn.await(() -> server.requests().contains("/track/click"));
		assertEquals(1, listener.clicked);
		// canFetchAd is set again after the click, so making the window visible fetches a second
		// banner, giving two /banner requests.
		assertTrue(adView.canFetchAd);

		adView.dispatchWindowVisibilityChanged(View.VISIBLE);
		StandIn.await(() -> Collections.frequency(server.requests(), "/banner") == 2);
	}

	@Test
	public void anExternalBrowserClickOpensTheLinkItselfAndReportsTheClick() throws Exception {
		String s = server.address();
		// This config is built by hand with externalBrowser set: the landing URL is opened
		// directly, and report 13 and the click tracker are requested in the background instead.
		adView.showAd(new AdConfig("{\"adType\": 1, \"url\": \"<a href=x>ad</a>\", \"externalBrowser\": true,"
				+ " \"trackUrls\": [\"" + s + "/track/click\"], \"errorContent\": {\"13\": \"" + s + "/report/13\"}}"));
		ImageBanner banner = adView.loading;
		long now = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		client(banner).shouldOverrideUrlLoading(banner, "https://shop.example/landing");
		assertEquals("https://shop.example/landing", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		StandIn.await(() -> server.requests().contains("/report/13") && server.requests().contains("/track/click"));
		assertEquals(1, listener.clicked);

		// An unknown actionType makes a touch open nothing and leaves the click count at 1.
		adView.showAd(new AdConfig("{\"adType\": 0, \"body\": \"text\", \"actionType\": \"no such action\"}"));
		adView.loading.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals(1, listener.clicked);
	}

	@Test
	public void inTestModeAClickOpensTheLinkAndNothingIsReported() throws Exception {
		// In test mode the click still opens the landing page and the impression is still tracked,
		// but report 14, the click tracker and the click count stay untouched.
		StandIn.setting(AdConfig.META_TEST_MODE, true);
		adView = new AdView(activity, listener);
		ImageBanner banner = fetchedBanner();
		client(banner).onPageFinished(banner, server.address() + "/page/banner");
		long now = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		client(banner).shouldOverrideUrlLoading(banner, "https://shop.example/landing");
		assertEquals("https://shop.example/landing", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		StandIn.await(() -> server.requests().contains("/track/impression"));
		assertFalse(server.requests().contains("/report/14"));
		assertFalse(server.requests().contains("/track/click"));
		assertEquals(0, listener.clicked);
	}

	@Test
	public void aFinishedPageReportsItsImpressions() throws Exception {
		ImageBanner banner = fetchedBanner();
		client(banner).onPageFinished(banner, server.address() + "/page/banner");
		// A finished page requests report 14 and the impression tracker; the impression list is
		// cleared at once, but report 14 is cleared only later, hence the second wait.
		StandIn.await(() -> server.requests().contains("/report/14") && server.requests().contains("/track/impression"));
		assertNull(banner.adConfig.getImpressionUrls());
		StandIn.await(() -> banner.adConfig.getReportUrl(14) == null);
	}

	@Test
	public void aFailedPageIsReportedAndDropped() throws Exception {
		ImageBanner banner = fetchedBanner();
		// A connection error requests report 89, passes its description to the listener and drops
		// the loading banner without adding it; report 14 is kept because no impression was
		// reported.
		client(banner).onReceivedError(banner, WebViewClient.ERROR_CONNECT, "no connection", "http://x");
		StandIn.await(() -> server.requests().contains("/report/89"));
		assertEquals("no connection", listener.error);
		assertNull(adView.loading);
		assertEquals(0, adView.getChildCount());
		assertNotNull(banner.adConfig.getReportUrl(14));
	}
}
