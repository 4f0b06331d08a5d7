package com.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The banner container. It fetches a banner ad from the ad server when it shows and may fetch,
 * and shows each ad as an ImageBanner. A loaded banner comes in with an animation, after which the
 * banner before it is removed; a banner that fails to load is dropped.
 */
class AdView extends AdViewBase implements AdViewBase.AnimationListener, Handler.Callback {
	/** A shown banner is replaced after this long. */
	static final long REFRESH_MILLIS = 45000L;
	/** The messages that an ImageBanner sends to the view's handler: its page loaded, or it failed. */
	static final int MSG_LOADED = 0;
	static final int MSG_ERROR = 8;

	final AdCallback adCallback;
	/** Set after a click, so that the next time the view shows it fetches a new ad. */
	boolean canFetchAd = true;
	long lastAdfetchedTime;

	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	/** The banner whose page is loading, until it is shown or dropped. */
	ImageBanner loading;

	AdView(Context context, AdCallback callback) {
		super(context);
		adCallback = callback;
		// Repeated here so that the banner has the settings and device details of its own context.
		AdCache.initialize(context);
		AdConfig.loadSettings(context);
	}

	/**
	 * The banner's width in pixels: 320 density-independent pixels.
	 */
	int getAdWidth() {
		// Example: at density 2.0 this is 640 pixels, at 1.5 it is 480.
		return Math.round(320 * getResources().getDisplayMetrics().density);
	}

	/**
	 * The banner's height in pixels: 50 density-independent pixels.
	 */
	int getAdHeight() {
		// Example: at density 2.0 this is 100 pixels, at 1.5 it is 75.
		return Math.round(50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		fetchAd();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Attaching and becoming visible often come together, and fetchAd's timing check keeps
		// that to one request.
		if (visibility == View.VISIBLE) {
			fetchAd();
		}
	}

	/**
	 * Asks the ad server for a banner, when a click asked for one or the shown one is due.
	 */
	void fetchAd() {
		long now = System.currentTimeMillis();
		// Example: fetched at 0 s, the view shows again at 30 s and nothing is fetched; at 50 s a
		// new banner is requested.
		if (!canFetchAd && now - lastAdfetchedTime < REFRESH_MILLIS) {
			return;
		}
		// Both are set before the answer comes, so a failed request also waits the full 45
		// seconds.
		canFetchAd = false;
		lastAdfetchedTime = now;
		AdSdk.requestAd("banner", new Loaded());
	}

	/**
	 * Shows the ad as a new ImageBanner; it replaces the shown one once its page has loaded.
	 */
	void showAd(AdConfig config) {
		try {
			loading = new ImageBanner(getContext(), getAdWidth(), getAdHeight(), handler, config, this,
					AdConfig.isTestMode(), this);
		} catch (Exception e) {
			Logger.warnWithCause("Banner not shown", e);
			adCallback.onAdError(String.valueOf(e.getMessage()));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		ImageBanner banner = loading;
		// Cleared first, so a second message for the same banner finds null and is ignored.
		loading = null;
		if (banner == null) {
			return true;
		}
		if (msg.what == MSG_LOADED) {
			addView(banner);
			Animation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(500);
			banner.startAnimation(fadeIn);
		} else if (msg.what == MSG_ERROR) {
			banner.destroy();
		}
		return true;
	}

	/**
	 * The newest banner's animation ended: the banners before it go.
	 */
	@Override
	public void onDone() {
		// Children are added at the end, so index 0 is the oldest, and the loop leaves only the
		// newest banner.
		while (getChildCount() > 1) {
			View old = getChildAt(0);
			removeViewAt(0);
			if (old instanceof ImageBanner) {
				((ImageBanner) old).destroy();
			}
		}
	}

	/**
	 * Takes the ad server's answer on the main thread.
	 */
	private final class Loaded implements ResultCallback {
		@Override
		public void onDone() {
		}

		@Override
		public void onDataLoaded(Object data) {
			handler.post(() -> {
				try {
					// A failed request arrives as null and is reported as "No banner ad".
					if (data == null) {
						throw new IllegalStateException("No banner ad");
					}
					showAd(new AdConfig((String) data));
				} catch (Exception e) {
					adCallback.onAdError(String.valueOf(e.getMessage()));
				}
			});
		}
	}
}
