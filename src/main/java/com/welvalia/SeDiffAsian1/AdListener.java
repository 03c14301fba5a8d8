package com.welvalia.SeDiffAsian1;

import com.millennialmedia.android.MMAdView;

/**
 * Listener given to each screen's Millennial Media banner; the screens don't react to ad events.
 */
public class AdListener implements MMAdView.MMAdListener {
}
