package com.ads.banner;

/**
 * The app's listener for the ads the SDK shows.
 */
public interface AdCallback {
	/**
	 * An ad was loaded and is showing.
	 */
	void onAdLoadedListener();

	/**
	 * An ad could not be fetched or shown.
	 *
	 * @param error what went wrong
	 */
	void onAdError(String error);

	/**
	 * The user clicked an ad.
	 */
	void onAdClickedListener();
}
