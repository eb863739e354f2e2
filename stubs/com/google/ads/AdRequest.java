// Stand-in for the Google AdMob Ads SDK: a request for an ad.
package com.google.ads;

public class AdRequest {
	/**
	 * This stub has no constants, unlike the SDK's ErrorCode, which names the failure kinds.
	 */
	public enum ErrorCode {
	}
}
