package com.ads.banner;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the URL it is started with (the intent's data) in a MraidView.
 */
public class BrowserActivity extends Activity {
	MraidView mraidView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		// Started without data, the view gets a null URL and loads no page.
		mraidView = new MraidView(this, data == null ? null : data.toString());
		setContentView(mraidView);
	}
}
