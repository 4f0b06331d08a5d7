package com.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the banner container.
 */
abstract class AdViewBase extends FrameLayout {

	/**
	 * Told when a banner's entry animation has ended.
	 */
	interface AnimationListener {
		/**
		 * AdView implements this, and its onDone removes the banners older than the newest.
		 */
		void onDone();
	}

	AdViewBase(Context context) {
		super(context);
	}
}
