/*
 * Keeps the ad SDK's persistent state in several private SharedPreferences files: an on/off
 * switch, cached ad JSON with a two-hour expiry, the next allowed times for ad, video and 360
 * banner calls, and the EULA opt-in record. Subclasses supply ad display through the abstract
 * methods and use the protected helpers to read and write this state. Most instance methods go
 * through the static context set by the constructor, so an instance must exist before they are
 * called; static helpers take a Context argument instead. File names and fixed keys are rebuilt at
 * run time by decodeString from the byte table at the end.
 */
package com.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

abstract class AdSdkBase {

	/**
	 * Shared by every instance and replaced on each constructor call, so the last Context passed
	 * in is the one all context-free instance methods use.
	 */
	static protected Context context;
	static private final String AD_CACHING = "cache_pref";

	/**
	 * Held in memory only: it starts false in each process and is never written to preferences,
	 * unlike the accepted state.
	 */
	private static boolean isEulaShowing = false;

	protected static void setEulaShowing(boolean eulaShowing) {
		AdSdkBase.isEulaShowing = eulaShowing;
	}

	protected static boolean isEulaShowing() {
		return isEulaShowing;
	}

	protected static int PLACEMENT_TOP = 10;

	protected static int PLACEMENT_BOTTOM = 12;

	public abstract void showCachedAd(AdConfig.AdType adType) throws Exception;

	public abstract void start360BannerAd(Activity activity);

	protected abstract void parseAdJson(String json);

	public abstract void startInterstitialAd(AdConfig.AdType adType);

	public abstract void remove360BannerAd(Activity activity);

	public abstract void startIconAd();

	public abstract void startPushAd();


	/**
	 * Null is rejected before the shared context is overwritten, so a failed construction leaves
	 * the previous context in place.
	 */
	protected AdSdkBase(Context cntx) throws NullPointerException {
		if (cntx == null) {
			throw new NullPointerException(decodeString(151, encodedBytes[94], encodedBytes[31]));
		}
		context = cntx;
	}

	/**
	 * Reports false when the switch key was never written, when it holds false, or when reading
	 * throws; the exception is logged with its cause instead of being passed on.
	 */
	public static boolean isSDKEnabled(Context context) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(encodedBytes[35], encodedBytes[9], encodedBytes[100]), Context.MODE_PRIVATE);
			if (preferences == null || !preferences.contains(decodeString(encodedBytes[50], encodedBytes[330], encodedBytes[184]))) {
				return false;
			} else {
				return preferences.getBoolean(decodeString(encodedBytes[50], encodedBytes[330], encodedBytes[184]), false);

			}

		} catch (Exception e) {
			Logger.errorWithCause(decodeString(257, encodedBytes[1] - 1, encodedBytes[330]), e);
		}
		return false;
	}

	/**
	 * Writes true only when the switch key is absent, so a value already set through
	 * enableSDK(context, false) survives repeated calls.
	 */
	protected static void enableSDK(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(decodeString(encodedBytes[35], encodedBytes[9], encodedBytes[100]), Context.MODE_PRIVATE);
		if (preferences == null || !preferences.contains(decodeString(encodedBytes[50], encodedBytes[330], encodedBytes[184]))) {
			enableSDK(context, true);
		}
	}

	/**
	 * Stores the switch with a synchronous commit and logs the new value; any failure, including a
	 * null context, only prints a stack trace, so callers get no signal that the write failed.
	 */
	public static void enableSDK(Context context, boolean enable) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(encodedBytes[35], encodedBytes[9], encodedBytes[100]), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(decodeString(encodedBytes[50], encodedBytes[330], encodedBytes[184]), enable);
			editor.commit();
			Logger.info(decodeString(317, encodedBytes[330], encodedBytes[13]) + enable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches one ad's JSON under the ad type's name and an expiry under a fixed prefix plus that
	 * name; both go in one commit, whose result is returned.
	 */
	protected boolean saveJson(AdConfig.AdType adType, String json) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(adType.toString(), json);
        // cached ad expires after two hours
        long timeDiff = System.currentTimeMillis() + 7200000L;
        // The key is the prefix plus the enum's string form, the same form deleteJson and
        // isAdAvilable build, so all three address one entry.
        editor.putLong(decodeString(328, encodedBytes[8], encodedBytes[8]) + adType, timeDiff);
        return editor.commit();
    }

    /**
     * Video ads keep the JSON under the video type name and a URL string under its own key, with
     * the same two-hour expiry as saveJson; deleteVideoJson removes all three entries together.
     */
    protected boolean saveVideoJson(String json, String urls) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AdConfig.AdType.video.toString(), json);
        editor.putString(decodeString(325, encodedBytes[14], encodedBytes[35]), urls);
        // 7,200,000 ms is 2 × 60 × 60 × 1000, matching saveJson.
        long timeDiff = System.currentTimeMillis() + 7200000L;
        editor.putLong(decodeString(328, encodedBytes[8], encodedBytes[8]) + AdConfig.AdType.video.toString(), timeDiff);
        return editor.commit();
    }

    /**
     * Returns null when nothing is cached for the type; expiry is not checked here, so freshness
     * needs isAdAvilable.
     */
    protected String getJson(AdConfig.AdType adType) throws NullPointerException {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
        return preferences.getString(adType.toString(), null);
    }

    /**
     * Element 0 holds the video JSON and element 1 the URL string; either is null when missing,
     * but the array itself is never null.
     */
    protected String[] getVideoAdJson() throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
        String[] str = new String[2];
        str[0] = preferences.getString(AdConfig.AdType.video.toString(), null);
        str[1] = preferences.getString(decodeString(325, encodedBytes[14], encodedBytes[35]), null);
        return str;
    }

    /**
     * Removes the type's JSON and expiry entries only; the smart wall flag and the video URL entry
     * stay.
     */
    protected void deleteJson(AdConfig.AdType adType) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(adType.toString());
        editor.remove(decodeString(328, encodedBytes[8], encodedBytes[8]) + adType.toString());

        // The commit runs inside this append chain, so this line, although its text is discarded,
        // is what actually saves the removals.
        new StringBuilder().append(decodeString(212, encodedBytes[1], encodedBytes[74])).append(adType).append(decodeString(
                decodeSeed & 0x177, -encodedBytes[3], encodedBytes[14])).append(editor.commit());
        Logger.noOp();
    }

    /**
     * Clears the video JSON, URL and expiry in one commit, leaving other ad types cached.
     */
    protected void deleteVideoJson() throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AdConfig.AdType.video.toString());
        editor.remove(decodeString(325, encodedBytes[14], encodedBytes[35]));
        editor.remove(decodeString(328, encodedBytes[8], encodedBytes[8]) + AdConfig.AdType.video.toString());
        editor.commit();
    }

	/**
	 * The flag lives in the cache file under its own key, so deleteJson leaves it set;
	 * isAdAvilable resets it when a smart wall entry expires.
	 */
	protected void setSmartWallAd(boolean isSmartWall) throws NullPointerException
	{
		SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(decodeString(encodedBytes[14], encodedBytes[8], encodedBytes[13]), isSmartWall);
		editor.commit();
	}

	/**
	 * Defaults to false when never set.
	 */
	protected boolean isSmartwallAd() throws NullPointerException
	{
		SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
		return preferences.getBoolean(decodeString(encodedBytes[14], encodedBytes[8], encodedBytes[13]), false);
	}

	/**
	 * Returns true only when caching is enabled, a non-empty JSON is cached for the type and its
	 * expiry is still in the future; every other case returns false.
	 */
	protected boolean isAdAvilable(AdConfig.AdType adType) throws NullPointerException, Exception {
		if (AdConfig.isCachingEnabled()) {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(287, encodedBytes[5], encodedBytes[184]), Context.MODE_PRIVATE);
			String jsonObject = preferences.getString(adType.toString(), null);
			// A missing expiry reads as 0, which is never later than the clock, so JSON without an
			// expiry counts as expired and is removed below.
			long timeDiff = preferences.getLong(decodeString(328, encodedBytes[8], encodedBytes[8]) + adType, 0);
			if (jsonObject != null && (!jsonObject.equals(""))) {

				// Strict comparison: an expiry equal to the current millisecond already counts as
				// expired.
				if (timeDiff > System.currentTimeMillis()) {
					return true;
				} else {
					Logger.warn(decodeString(301, encodedBytes[94], encodedBytes[74]) + adType);
					// Expired entries are cleaned up per type before returning false, so the next
					// check finds nothing cached.
					switch (adType) {
						case smartwall:
							// A smart wall whose JSON contains this marker also drops the cached
							// video entries, which are stored apart; both branches reset the smart
							// wall flag.
							if (jsonObject.contains((decodeString(155, 58, encodedBytes[9])))) {
								deleteJson(adType);
								deleteVideoJson();
								setSmartWallAd(false);
							} else {
								deleteJson(adType);
								setSmartWallAd(false);
							}
							break;
						// deleteVideoJson already covers the video JSON, URL and expiry, so
						// deleteJson is not needed here.
						case video:
							deleteVideoJson();
							break;
						default:
							deleteJson(adType);
							break;
					}
				}

			}
		}
		return false;
	}
		/**
		 * Pushes the next allowed ad call 10,000 ms ahead; a call at 50,000 ms stores 60,000 ms,
		 * which is also logged as a Date.
		 */
		protected static void setNextAdCallTime(Context context) throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(347, encodedBytes[184], encodedBytes[29]), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			long nextTime = 10000L + System.currentTimeMillis();

			editor.putLong(decodeString(336, encodedBytes[9], encodedBytes[35]), nextTime);
			editor.commit();
			Logger.info(decodeString(decodeSeed & 0x3a0, encodedBytes[324] - 1, encodedBytes[172] - 1) + new Date(nextTime).toString());
		}

		/**
		 * Returns 0 when no time was stored, which is earlier than any current clock value.
		 */
		protected static long getNextAdCallTime(Context context) throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(347, encodedBytes[184], encodedBytes[29]), Context.MODE_PRIVATE);
			return preferences.getLong(decodeString(336, encodedBytes[9], encodedBytes[35]), 0);
		}

		/**
		 * Same scheme as setNextAdCallTime but with a 30,000 ms gap, its own preference file and
		 * the shared static context instead of a parameter.
		 */
		protected void setNextVideoAdCall() throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(encodedBytes[37], encodedBytes[14], encodedBytes[13]), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			long nextTime = 30000L + System.currentTimeMillis();
			editor.putLong(decodeString(336, encodedBytes[9], encodedBytes[35]), nextTime);
			new StringBuilder().append(decodeString(57, 40, encodedBytes[196])).append(new Date(nextTime).toString());
			Logger.noOp();
			editor.commit();
		}

		/**
		 * Reads the file setNextVideoAdCall writes, but through the passed context rather than the
		 * static one; 0 means never set.
		 */
		protected long getNextVideoAdCallTime(Context context) throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(encodedBytes[37], encodedBytes[14], encodedBytes[13]), Context.MODE_PRIVATE);
			return preferences.getLong(decodeString(336, encodedBytes[9], encodedBytes[35]), 0);
		}


		/**
		 * Records the opt-in: the accepted flag, the current DeviceInfo token and the current
		 * DeviceInfo.isEnabled() value, which canShowEula and isEulaAccepted later compare
		 * against.
		 */
		protected static void setOptinDialogPref(Context context) throws NullPointerException {
			// With decodeSeed at 206, 206 & 0x3f7 is 198, so decodeString starts reading the table
			// at index 153.
			SharedPreferences preferences = context.getSharedPreferences(decodeString(decodeSeed & 0x3f7, encodedBytes[161], encodedBytes[35]),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(decodeString(190, encodedBytes[17], encodedBytes[29]), true);
			editor.putString(decodeString(262, encodedBytes[20], encodedBytes[11]), DeviceInfo.getToken());
			editor.putBoolean(decodeString(305, encodedBytes[20], encodedBytes[9]), DeviceInfo.isEnabled());
			editor.commit();
		}

		/**
		 * Returns false whenever DeviceInfo.isEnabled() is true. Otherwise it returns true if
		 * acceptance was never recorded; if it was, true only when the stored and current tokens
		 * are both non-empty and differ, e.g. stored "a" and current "b" reopen the dialog while
		 * an empty stored token keeps it closed.
		 */
		protected static boolean canShowEula(Context context) throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(decodeSeed & 0x3f7, encodedBytes[161], encodedBytes[35]),
					Context.MODE_PRIVATE);
			String licensePref = preferences.getString(decodeString(262, encodedBytes[20], encodedBytes[11]), "");
			if (DeviceInfo.isEnabled()) {
				Logger.warn(decodeString(179, -encodedBytes[44], encodedBytes[223]));
				return false;
			} else {

				if (preferences.getBoolean(decodeString(190, encodedBytes[17], encodedBytes[29]), false)) {
					if (licensePref != null && !licensePref.isEmpty() && DeviceInfo.getToken() != null && !DeviceInfo.getToken().isEmpty()) {

						if (!licensePref.equals(DeviceInfo.getToken())) {
							Logger.warn(decodeString(encodedBytes[20], encodedBytes[20] | 0x20, encodedBytes[74]));
							return true;
						}

					}
					return false;
				} else {
					return true;
				}
			}
		}

		/**
		 * Mirrors canShowEula: false when DeviceInfo.isEnabled() is true or both tokens are
		 * non-empty and differ, otherwise the stored accepted flag, which defaults to false.
		 */
		protected static boolean isEulaAccepted(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(decodeSeed & 0x3f7, encodedBytes[161], encodedBytes[35]),
					Context.MODE_PRIVATE);
			String licensePref = preferences.getString(decodeString(262, encodedBytes[20], encodedBytes[11]), "");
			if (DeviceInfo.isEnabled()) {
				Logger.warn(decodeString(179, -encodedBytes[44], encodedBytes[223]));
				return false;
			} else {
				if (licensePref != null && !licensePref.isEmpty() && DeviceInfo.getToken() != null && !DeviceInfo.getToken().isEmpty()) {
					if (!licensePref.equals(DeviceInfo.getToken())) {
						Logger.warn(decodeString(encodedBytes[20], encodedBytes[20] | 0x20, encodedBytes[74]));
						return false;
					}

				}


				return preferences.getBoolean(decodeString(190, encodedBytes[17], encodedBytes[29]), false);
			}

		}

		/**
		 * Reads only the stored flag, without the DeviceInfo and token checks of isEulaAccepted.
		 */
		protected static boolean wasEulaAccepted(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(decodeString(decodeSeed & 0x3f7, encodedBytes[161], encodedBytes[35]),
					Context.MODE_PRIVATE);
			return preferences.getBoolean(decodeString(190, encodedBytes[17], encodedBytes[29]), false);
		}


		/**
		 * Returns the commit result, so false means no context yet, a failed write or a swallowed
		 * exception; the gap is 10,000 ms as in setNextAdCallTime but kept in its own file.
		 */
		protected boolean setNext360AdCallTime() {
			boolean flag = false;
			try {
				if (context != null) {
					SharedPreferences preferences = context.getSharedPreferences(decodeString(278, 20, encodedBytes[142]), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					long nextTime = 10000L + System.currentTimeMillis();
					editor.putLong(decodeString(221, encodedBytes[330], encodedBytes[184]), nextTime);
					flag = editor.commit();
					Logger.info(decodeString(99, encodedBytes[324] - 1, encodedBytes[172] - 1) + new Date(nextTime).toString());
				}

			} catch (Exception e) {


			}
			return flag;
		}


		/**
		 * Yields 0 when no context is set, the file is unavailable or no time was stored.
		 */
		protected long getNext360AdCallTime() {
			long t = 0;
			if (context != null) {
				SharedPreferences preferences = context.getSharedPreferences(decodeString(278, 20, encodedBytes[142]), Context.MODE_PRIVATE);
				if (preferences == null)
					return 0;
				t = preferences.getLong(decodeString(221, encodedBytes[330], encodedBytes[184]), 0);
			}
			return t;
		}



		// Rebuilds a string from the delta-encoded byte table.
		private static String decodeString(int offset, int start, int length) {
            // Builds length + 2 bytes: the first is 118 - start and each next one adds the table
            // entry at a running index that begins at 351 - offset. For example, length 3 writes
            // five bytes and reads four entries; offset must stay at most 351 and the index plus
            // length inside the table.
            byte[] bArr = new byte[(length + 2)];
            int loop = 0;
            int index = (351 - offset);
            int key = 118 - start;
            while (true) {
                bArr[loop] = (byte) key;
                // The loop exits right after writing position length + 1, so no entry beyond the
                // last one summed is read.
                if (loop == (length + 1)) {
                    // This String constructor sets each char's high byte to 0 and its low byte to
                    // the byte's unsigned value; intern makes equal keys share one instance.
                    return new String(bArr, 0).intern();
                }
                loop++;
                key += encodedBytes[index];
                index++;
            }
		}

	/**
	 * Signed deltas summed by decodeString; each call reads a contiguous run chosen by its offset
	 * and length, and several calls also take their start or length from entries here.
	 */
	private static final byte[] encodedBytes = {55, 50, -37, -60, -9, 19, -4, -21, 2, 3, -5, 4, -2, 11, 0, 1, -19, 17, 2, -32, 21,
			4, -8, -11, 4, -8, -13, -5, 1, 10, -16, 22, -3, -6, -15, 7, -43, 69, 9, -13, 1, 10, -7, -1, -42, -26, 3, 11,
			1, 4, 30, 2, 5, -3, -69, 69, 19, -8, -7, 9, -13, -1, -42, -26, -2, 2, 5, -3, -6, 17, 2, -13, 1, -1, 13, 0,
			-9, 13, -63, 3, -6, 47, 2, 3, -5, 4, -2, 11, 0, 3, 18, -23, 10, -5, 51, -21, 2, 11, 4, -11, 6, -1, -78, 79,
			-12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 69, 9, -13, 1, 10, -3, 5, -7, -71, 83, -15, 7, 1,
			-19, 17, 2, 11, -11, -11, 4, -8, 33, 7, -7, 15, -11, 5, -7, -71, 74, 9, -4, -1, -52, -26, 3, 9, 1, 1, -32,
			21, 4, -8, 16, -9, -11, -32, 34, 0, 2, 11, 4, -15, -1, 29, 4, -4, 11, -84, 65, 3, -68, 84, -2, -17, 2, 8,
			-2, 5, -7, -71, 69, 9, -13, 1, 10, -7, -1, 26, -21, 18, 1, 44, -1, 6, -15, 19, -4, -84, 67, -2, 13, -78, 78,
			1, 5, -84, 66, 3, -69, 78, 7, -9, 0, -62, 23, 19, -4, -84, 51, 26, -12, 17, 2, -84, 55, 10, 11, 0, -76, 65,
			3, -68, 67, -2, 11, 0, -76, 84, -11, 4, -8, -43, -26, 23, 19, -4, -84, 34, 31, 13, 0, -9, 13, -82, 19, 3,
			-6, -16, 65, 3, -68, 67, -2, 11, 0, -76, 84, -11, 4, -8, -43, -26, -26, -13, -5, 1, 10, -16, 2, 3, -5, 4,
			-2, 11, 0, 23, 19, -4, -84, 54, 19, -5, 1, 10, -79, 65, 3, -68, 65, 3, -68, 67, -2, 11, 0, -76, 84, -11, 4,
			-8, -43, -26, -15, 7, -6, 41, -13, 1, 10, -7, -1, 35, 18, -86, 73, -5, -68, 67, 5, 6, -13, 6, -2, -1, -54,
			-15, 7, -27, 34, -13, 1, 13, -12, 1, 10, -32, 26, -12, 17, 2, -29, 10, 11, 0};
	
	/**
	 * Read only as a bit-mask operand when forming decodeString offsets; nothing in this class
	 * assigns it again.
	 */
	private static int decodeSeed = 206;
}
