package com.ads.banner;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device's details into DeviceInfo.
 */
final class AdCache {

	private AdCache() {
	}

	/**
	 * Fills DeviceInfo for the given context: the SIM's country from TelephonyManager, the
	 * advertising id and the limit-ad-tracking switch from Settings.Secure.
	 */
	static void initialize(Context context) {
		// A device without telephony gives null here, and the country then becomes an empty
		// string.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony == null ? null : telephony.getSimCountryIso();
		DeviceInfo.simCountry = country == null ? "" : country;
		ContentResolver resolver = context.getContentResolver();
		String token = Settings.Secure.getString(resolver, "advertising_id");
		DeviceInfo.token = token == null ? "" : token;
		// A missing setting counts as 0, so tracking is limited only when the setting is present
		// and non-zero.
		DeviceInfo.limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0;
	}
}
