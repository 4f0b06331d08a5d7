package com.ads.banner;

/**
 * Holds the MRAID ad type identifiers.
 *
 *
 */
interface IMraid {

	/**
	 * Identifiers for the MRAID ad types; their order fixes each constant's ordinal.
	 */
	static enum MRAID_AD_TYPE {
		MRW,
		MRA,
		MRCM,
		MRCC,
		MRIV,
		MRCE,
		MRFSV,
		MRAW,
		MRSP}
}
