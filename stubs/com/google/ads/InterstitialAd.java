// Stand-in for the Google AdMob Ads SDK: a full-screen ad that "loads" on the main thread's next
// turn, reports it to its listener, and logs when it is shown.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		Log.i("InterstitialAd", "new " + adUnitId);
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// This always reports success, whereas the SDK's request can instead end in
				// onFailedToReceiveAd.
				if (listener != null) listener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		Log.i("InterstitialAd", "show");
	}
}
