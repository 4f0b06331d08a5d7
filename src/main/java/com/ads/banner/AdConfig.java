package com.ads.banner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One ad as the ad server describes it in JSON, under keys named after the getters, and the SDK's
 * settings, read from the host app's manifest meta-data.
 */
public final class AdConfig {

	/**
	 * The kinds of full-screen ad that the SDK caches.
	 */
	public enum AdType {
		smartwall, video
	}

	/** Meta-data key of the ad server's address, such as http://host:port. */
	public static final String META_SERVER = "com.ads.banner.SERVER";
	/** Meta-data key of the caching switch; caching is on unless this is false. */
	public static final String META_CACHING = "com.ads.banner.CACHING";
	/** Meta-data key of the test-mode switch. */
	public static final String META_TEST_MODE = "com.ads.banner.TEST_MODE";

	private static String server;
	/**
	 * These hold whatever loadSettings read last, and every loadSettings call overwrites all
	 * three.
	 */
	private static boolean cachingEnabled = true;
	private static boolean testMode;

	private final String url;
	private final int adType;
	private final String format;
	private final String title;
	private final String body;
	private final int imageWidth;
	private final int imageHeight;
	private final int imageOffset;
	private final boolean externalBrowser;
	private final String actionType;
	private final String clickUrl;
	private final String link;
	private final String emailAddress;
	private final boolean reportable;
	private String[] impressionUrls;
	private String[] trackUrls;
	/** Report URLs by event id; an id is dropped once it is reported. */
	private final Map<Integer, String> reportUrls = new HashMap<Integer, String>();

	AdConfig(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Absent url, clickUrl, link and emailAddress come back as null. Other absent strings come
		// back empty, absent numbers as 0 and absent booleans as false.
		url = o.optString("url", null);
		adType = o.optInt("adType", 0);
		format = o.optString("format", "");
		title = o.optString("title", "");
		body = o.optString("body", "");
		imageWidth = o.optInt("imageWidth", 0);
		imageHeight = o.optInt("imageHeight", 0);
		imageOffset = o.optInt("imageOffset", 0);
		externalBrowser = o.optBoolean("externalBrowser", false);
		actionType = o.optString("actionType", "");
		clickUrl = o.optString("clickUrl", null);
		link = o.optString("link", null);
		emailAddress = o.optString("emailAddress", null);
		reportable = o.optBoolean("reportable");
		// An absent array leaves the field null, not empty.
		impressionUrls = strings(o.optJSONArray("impressionUrls"));
		trackUrls = strings(o.optJSONArray("trackUrls"));
		// The ad server sends the report URLs under this key.
		JSONObject reports = o.optJSONObject("errorContent");
		if (reports != null) {
			for (Iterator<String> ids = reports.keys(); ids.hasNext();) {
				String id = ids.next();
				// Each key must be a decimal integer, and any other key throws
				// NumberFormatException out of the constructor. Example: {"13": "u"} maps 13 to
				// "u".
				reportUrls.put(Integer.valueOf(id), reports.getString(id));
			}
		}
	}

	/**
	 * Copies the array's strings in order, or returns null for an absent array.
	 */
	private static String[] strings(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.getString(i);
		}
		return result;
	}

	/**
	 * Reads the SDK's settings from the app's manifest meta-data.
	 */
	static void loadSettings(Context context) {
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warnWithCause("No application info", e);
		}
		// Without application info or meta-data an empty bundle is used, so the server becomes
		// null, caching true and test mode false.
		if (meta == null) {
			meta = new Bundle();
		}
		server = meta.getString(META_SERVER);
		cachingEnabled = meta.getBoolean(META_CACHING, true);
		testMode = meta.getBoolean(META_TEST_MODE, false);
	}

	/**
	 * The ad server's address, or null when the app names none.
	 */
	static String getServer() {
		return server;
	}

	static boolean isCachingEnabled() {
		return cachingEnabled;
	}

	static boolean isTestMode() {
		return testMode;
	}

	/**
	 * The report URL for an event (13 click, 14 impression, 89 error), or null once it is
	 * reported or when the ad has none.
	 */
	String getReportUrl(int id) {
		return reportUrls.get(id);
	}

	/**
	 * Drops the event's report URL, so that it is not reported again.
	 */
	void markReported(int id) {
		// Removing an id that has no URL does nothing.
		reportUrls.remove(id);
	}

	String getUrl() {
		return url;
	}

	int getAdType() {
		return adType;
	}

	String getFormat() {
		return format;
	}

	String getTitle() {
		return title;
	}

	String getBody() {
		return body;
	}

	int getImageWidth() {
		return imageWidth;
	}

	int getImageHeight() {
		return imageHeight;
	}

	int getImageOffset() {
		return imageOffset;
	}

	boolean isExternalBrowser() {
		return externalBrowser;
	}

	String getActionType() {
		return actionType;
	}

	String getClickUrl() {
		return clickUrl;
	}

	String getLink() {
		return link;
	}

	String getEmailAddress() {
		return emailAddress;
	}

	boolean isReportable() {
		return reportable;
	}

	String[] getImpressionUrls() {
		return impressionUrls;
	}

	/**
	 * Replaces the whole array. The caller's array is kept as given, not copied.
	 */
	void setImpressionUrls(String[] urls) {
		impressionUrls = urls;
	}

	String[] getTrackUrls() {
		return trackUrls;
	}

	void setTrackUrls(String[] urls) {
		trackUrls = urls;
	}
}
