package com.ads.banner;

/**
 * Told of a request's progress: onDone starts or ends a step, onDataLoaded gets what a request
 * brought back.
 */
interface ResultCallback {
	/**
	 * UrlPinger calls onDataLoaded once per request, on its own thread, and never calls onDone.
	 */
	void onDone();

	void onDataLoaded(Object data);
}
