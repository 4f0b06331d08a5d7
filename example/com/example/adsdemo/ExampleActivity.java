package com.example.adsdemo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ads.banner.AdCallback;
import com.ads.banner.AdConfig;
import com.ads.banner.AdSdk;
import com.ads.banner.EulaListener;

/**
 * An app's activity that uses the SDK: once the user accepts the EULA it starts a 360 banner, a
 * smartwall and a video interstitial, then an icon ad and a push ad, each after the SDK's ten
 * seconds between general ad calls. Its listeners print what they are told.
 */
public class ExampleActivity extends Activity implements AdCallback, EulaListener {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSdk ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		// AdSdk's constructor may open the EULA dialog at once; the user's answer arrives through
		// optinResult.
		ads = new AdSdk(this, this, this);
	}

	@Override
	public void showingEula() {
		System.out.println("app: the EULA is showing");
	}

	@Override
	public void optinResult(boolean yesNo) {
		System.out.println("app: the EULA was " + (yesNo ? "accepted" : "declined"));
		if (yesNo) {
			// Banner, smartwall and video each check a different next-call time in mayCall, so all
			// three may go out together. Only the smartwall call sets the general next-call time.
			ads.start360BannerAd(this);
			ads.startInterstitialAd(AdConfig.AdType.smartwall);
			ads.startInterstitialAd(AdConfig.AdType.video);
			// Icon and push both check and set the general next-call time, so they are spaced 11
			// seconds apart and after the smartwall call. A call made too early is refused through
			// onAdError.
			handler.postDelayed(ads::startIconAd, 11000);
			handler.postDelayed(ads::startPushAd, 22000);
		}
	}

	@Override
	public void onAdLoadedListener() {
		System.out.println("app: an ad loaded");
	}

	@Override
	public void onAdError(String error) {
		System.out.println("app: ad error: " + error);
	}

	@Override
	public void onAdClickedListener() {
		System.out.println("app: an ad was clicked");
	}
}
