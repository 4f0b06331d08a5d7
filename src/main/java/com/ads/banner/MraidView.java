package com.ads.banner;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The full-screen ad: a WebView page with a close button that closes its BrowserActivity. The page
 * reaches the SDK through the JavaScript object named by BRIDGE.
 */
final class MraidView extends RelativeLayout implements IMraid {
	/** The name of the page's JavaScript interface. */
	static final String BRIDGE = "mraidBridge";

	private final BrowserActivity activity;
	final WebView webView;
	final Button closeButton;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	MraidView(BrowserActivity activity, String url) {
		super(activity);
		this.activity = activity;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page sees this object as window.mraidBridge. Only methods marked
		// @JavascriptInterface, such as createCalendarEvent, can be called from it.
		webView.addJavascriptInterface(this, BRIDGE);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		closeButton = new Button(activity);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new CloseListener(this));
		LayoutParams corner = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		corner.addRule(ALIGN_PARENT_TOP);
		corner.addRule(ALIGN_PARENT_RIGHT);
		// Added after the WebView, so the button draws above the page.
		addView(closeButton, corner);

		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Closes the ad's activity.
	 */
	void close() {
		activity.finish();
	}

	/**
	 * Called by the page with an MRAID calendar event in JSON: asks the calendar to add it.
	 */
	@JavascriptInterface
	public void createCalendarEvent(String json) {
		// The page calls this on a WebView thread, not the main thread. Failures are logged and
		// never reach the page.
		try {
			CalendarEvent.addCalendarEvent(activity, json);
		} catch (Exception e) {
			Logger.errorWithCause("Calendar event not added", e);
		}
	}

	/**
	 * The close button's listener: it closes the ad.
	 */
	private static final class CloseListener implements View.OnClickListener {
		final MraidView mraidView;

		CloseListener(MraidView mraidView) {
			this.mraidView = mraidView;
		}

		public final void onClick(View view) {
			mraidView.close();
		}
	}
}
