// Stand-in for the Millennial Media SDK's banner view: no network, it stays empty and never calls
// its listener.
package com.millennialmedia.android;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {
	public interface MMAdListener {
	}

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval,
			Hashtable<String, String> metaValues) {
		super(activity);
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
	}

	public void setListener(MMAdListener listener) {
	}
}
