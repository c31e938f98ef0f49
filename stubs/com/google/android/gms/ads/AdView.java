// Stand-in for the ad service's banner view, which needs Google Play services: an empty View that
// the layout inflates. It loads and shows no ad, and refuses a load once it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		if (destroyed)
			throw new IllegalStateException("loadAd on a destroyed AdView");
	}

	/**
	 * Empty; the real view pauses ad processing.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
	}
}
