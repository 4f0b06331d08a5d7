package com.ads.banner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's entry, created by the app with its activity and listeners. It asks the user to opt in
 * (the EULA) and shows interstitial, video, 360 banner, icon and push ads from the ad server named
 * in the app's manifest meta-data (see AdConfig).
 */
public class AdSdk extends AdSdkBase {
	private static final String PUSH_CHANNEL = "ads";
	/**
	 * One fixed id, so each push ad replaces the notification of the push before it.
	 */
	private static final int PUSH_ID = 360;

	private final Activity activity;
	private final AdCallback adCallback;
	private final EulaListener eulaListener;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	/** The ad that parseAdJson read last, kept for the show. */
	private AdConfig adConfig;
	private ViewGroup banner360;

	public AdSdk(Activity activity, AdCallback adCallback, EulaListener eulaListener) {
		super(activity);
		this.activity = activity;
		this.adCallback = adCallback;
		this.eulaListener = eulaListener;
		// Device details and meta-data settings are read before any ad call can use them.
		AdCache.initialize(activity);
		AdConfig.loadSettings(activity);
		enableSDK(activity);
		// isEulaShowing keeps a second dialog from opening while one is already up. showEula sets
		// the flag and eulaAnswered clears it.
		if (canShowEula(activity) && !isEulaShowing()) {
			showEula();
		}
	}

	private void showEula() {
		setEulaShowing(true);
		eulaListener.showingEula();
		// The dialog is not cancelable, so it goes away only through Accept or Decline, and
		// optinResult is reached only by a tap.
		new AlertDialog.Builder(activity)
				.setTitle("Ads in this app")
				.setMessage("This app shows ads chosen for your device. Do you accept them?")
				.setCancelable(false)
				.setPositiveButton("Accept", (dialog, which) -> eulaAnswered(true))
				.setNegativeButton("Decline", (dialog, which) -> eulaAnswered(false))
				.show();
	}

	/**
	 * The SDK's state is updated before optinResult, because the listener may start ads at once
	 * and mayCall checks isSDKEnabled and canShowEula.
	 */
	private void eulaAnswered(boolean accepted) {
		if (accepted) {
			setOptinDialogPref(context);
			enableSDK(context, true);
		} else {
			enableSDK(context, false);
		}
		setEulaShowing(false);
		eulaListener.optinResult(accepted);
	}

	/**
	 * True when an ad call may go out now: the SDK is on, the EULA can no longer show and the
	 * call's next-call time has passed. Otherwise the AdCallback is told why not.
	 */
	private boolean mayCall(long nextCallTime) {
		// The checks run in this order, so only the first reason that applies is reported. The
		// refusal goes to the AdCallback before this returns false.
		String refusal = null;
		if (!isSDKEnabled(context)) {
			refusal = "The SDK is disabled";
		} else if (canShowEula(context)) {
			refusal = "The EULA is not accepted";
		} else if (nextCallTime > System.currentTimeMillis()) {
			refusal = "Too early for another ad call";
		}
		if (refusal != null) {
			adCallback.onAdError(refusal);
		}
		return refusal == null;
	}

	/**
	 * Asks the ad server for an ad of the given kind on a thread of its own.
	 */
	static void requestAd(String kind, ResultCallback callback) {
		String url = AdConfig.getServer() + "/" + kind;
		// The thread is named after the kind, as in "ad-banner", and the callback runs on that
		// thread, not on the main thread.
		new Thread(new UrlPinger(DeviceInfo.getSimCountry(), url, callback), "ad-" + kind).start();
	}

	@Override
	public void startInterstitialAd(AdConfig.AdType adType) {
		boolean video = adType == AdConfig.AdType.video;
		// Video ads have their own next-call time, while smartwall shares the general one with
		// icon and push ads.
		if (!mayCall(video ? getNextVideoAdCallTime(context) : getNextAdCallTime(context))) {
			return;
		}
		// The next-call time moves before the request, so a second call in the window is refused
		// even while this one is pending or after it fails.
		if (video) {
			setNextVideoAdCall();
		} else {
			setNextAdCallTime(context);
		}
		requestAd(adType.toString(), new Answer(adType.toString()));
	}

	@Override
	public void showCachedAd(AdConfig.AdType adType) throws Exception {
		if (!isAdAvilable(adType)) {
			throw new IllegalStateException("No " + adType + " ad is cached");
		}
		String url;
		if (adType == AdConfig.AdType.video) {
			url = getVideoAdJson()[1];
		} else {
			// This replaces adConfig, so the ad parsed last is the one shown.
			parseAdJson(getJson(adType));
			url = adConfig.getUrl();
		}
		activity.startActivity(new Intent(activity, BrowserActivity.class).setData(Uri.parse(url)));
		adCallback.onAdLoadedListener();
	}

	@Override
	protected void parseAdJson(String json) {
		try {
			adConfig = new AdConfig(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not an ad", e);
		}
	}

	@Override
	public void start360BannerAd(Activity activity) {
		if (!mayCall(getNext360AdCallTime())) {
			return;
		}
		setNext360AdCallTime();
		// Only one 360 banner at a time: the one this SDK added before is removed first.
		remove360BannerAd(activity);
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams placement = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		placement.addRule(PLACEMENT_BOTTOM);
		placement.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(new AdView(activity, adCallback), placement);
		// addContentView puts the full-screen layout over the activity's existing content.
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		banner360 = layout;
	}

	@Override
	public void remove360BannerAd(Activity activity) {
		if (banner360 != null && banner360.getParent() != null) {
			((ViewGroup) banner360.getParent()).removeView(banner360);
		}
		banner360 = null;
	}

	@Override
	public void startIconAd() {
		if (mayCall(getNextAdCallTime(context))) {
			setNextAdCallTime(context);
			requestAd("icon", new Answer("icon"));
		}
	}

	@Override
	public void startPushAd() {
		if (mayCall(getNextAdCallTime(context))) {
			setNextAdCallTime(context);
			requestAd("push", new Answer("push"));
		}
	}

	/**
	 * Takes the ad server's answer for one kind of ad on the main thread.
	 */
	private void adLoaded(String kind, String answer) throws Throwable {
		// A failed request arrives as null. Through Answer, onAdError then gets "<kind>: The ad
		// server did not answer".
		if (answer == null) {
			throw new IOException("The ad server did not answer");
		}
		switch (kind) {
			case "icon":
				pinShortcut(new AdConfig(answer));
				break;
			case "push":
				postNotification(new AdConfig(answer));
				break;
			case "video":
				cacheVideo(answer);
				showCachedAd(AdConfig.AdType.video);
				break;
			// Any other kind is taken as a smartwall. It is parsed first, so an answer that is not
			// JSON throws before anything is cached.
			default:
				parseAdJson(answer);
				saveJson(AdConfig.AdType.smartwall, answer);
				setSmartWallAd(true);
				showCachedAd(AdConfig.AdType.smartwall);
				break;
		}
	}

	/**
	 * Reads the VAST answer, caches it with its media URL and pings its impressions. A VAST error
	 * document has its error URL pinged and is thrown on.
	 */
	private void cacheVideo(String vast) throws Throwable {
		XmlParser parser;
		// A parse failure other than VastException propagates without a ping.
		try {
			parser = new XmlParser(new StringReader(vast));
		} catch (XmlParser.VastException e) {
			// The exception's message is the error URL that gets pinged.
			ping(new String[] { e.getMessage() });
			throw e;
		}
		saveVideoJson(vast, mediaUrl(parser));
		List<HashMap<String, String>> impressions = parser.getImpressions();
		if (impressions != null) {
			String[] urls = new String[impressions.size()];
			for (int i = 0; i < urls.length; i++) {
				// An entry without an "Impression" key leaves a null in the array.
				urls[i] = impressions.get(i).get("Impression");
			}
			ping(urls);
		}
	}

	/**
	 * The document's media URL, or else the first media file of its linear creative.
	 */
	private static String mediaUrl(XmlParser parser) {
		// Otherwise the first media file in the maps' iteration order is returned, which for a
		// HashMap need not be the document's order. Null when no creative has media files.
		if (parser.getMediaUrl() != null) {
			return parser.getMediaUrl();
		}
		for (Object ad : parser.getAds().values()) {
			if (ad instanceof XmlParser.Creative && ((XmlParser.Creative) ad).getMediaFiles() != null) {
				for (HashMap<String, Object> file : ((XmlParser.Creative) ad).getMediaFiles().values()) {
					return (String) file.get("MediaFile");
				}
			}
		}
		return null;
	}

	private static void ping(String[] urls) {
		new Thread(new UrlPinger(DeviceInfo.getSimCountry(), urls), "ad-ping").start();
	}

	private void pinShortcut(AdConfig ad) {
		ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
		// The id comes from the ad's URL, so the same URL maps to the same shortcut.
		ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, "ad-" + ad.getUrl())
				.setShortLabel(ad.getTitle())
				.setIcon(Icon.createWithResource(activity, android.R.drawable.sym_def_app_icon))
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())))
				.build();
		// requestPinShortcut returns false when the launcher cannot pin. The throw then goes to
		// onAdError through Answer, and onAdLoadedListener is not called.
		if (!shortcuts.requestPinShortcut(shortcut, null)) {
			throw new IllegalStateException("The launcher does not pin shortcuts");
		}
		adCallback.onAdLoadedListener();
	}

	private void postNotification(AdConfig ad) {
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// Creating a channel that already exists does not add another, so this may run for every
		// push.
		notifications.createNotificationChannel(
				new NotificationChannel(PUSH_CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
		// Android 12 and later require a PendingIntent to state its mutability.
		PendingIntent open = PendingIntent.getActivity(activity, 0,
				new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(activity, PUSH_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(ad.getTitle())
				.setContentText(ad.getBody())
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		notifications.notify(PUSH_ID, notification);
		adCallback.onAdLoadedListener();
	}

	/**
	 * Hands the ad server's answer for one kind of ad to the main thread; a failure there goes to
	 * the AdCallback.
	 */
	private final class Answer implements ResultCallback {
		private final String kind;

		Answer(String kind) {
			this.kind = kind;
		}

		@Override
		public void onDone() {
		}

		@Override
		public void onDataLoaded(Object data) {
			// UrlPinger calls this on its request thread, but views, dialogs and activities must
			// be touched on the main thread, so the work is posted there.
			mainThread.post(() -> {
				try {
					adLoaded(kind, (String) data);
				} catch (Throwable e) {
					Logger.warnWithCause("The " + kind + " ad failed", e);
					adCallback.onAdError(kind + ": " + e.getMessage());
				}
			});
		}
	}
}
