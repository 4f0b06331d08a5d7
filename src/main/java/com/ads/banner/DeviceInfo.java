package com.ads.banner;

/**
 * What the SDK knows of the device: the SIM's country, the advertising id and whether the user
 * limited ad tracking. AdCache.initialize fills it for a context.
 */
final class DeviceInfo {
	/**
	 * These are static, so all contexts share them and each AdCache.initialize overwrites all
	 * three. They stay empty and false until then.
	 */
	static String simCountry = "";
	static String token = "";
	static boolean limitAdTracking;

	private DeviceInfo() {
	}

	static String getSimCountry() {
		return simCountry;
	}

	/**
	 * The device's advertising id, or an empty string when it has none.
	 */
	static String getToken() {
		return token;
	}

	/**
	 * True when the user limited ad tracking.
	 */
	static boolean isEnabled() {
		return limitAdTracking;
	}
}
