// Stand-in for the Airpush SDK: no network; push notifications, the icon ad and the smart wall do
// nothing.
package com.RXcqPSRV.WIPAnIgN106939;

import android.content.Context;

public class Airpush {
	public Airpush(Context context) {
	}

	public void startPushNotification(boolean test) {
	}

	public void startIconAd() {
	}

	public void startSmartWallAd() {
	}
}
