/*
 * Puts a draggable-looking handle image on screen as a system overlay window for as long as this
 * service lives: onCreate reads the saved width, height (both in dp) and side from the default
 * preferences, converts to pixels and adds the view, and onDestroy removes the same view. Other
 * classes read the static isRunning and mView, so onCreate must set mView before adding it and
 * onDestroy must run after a matching onCreate.
 */
package nl.lanvorix.launchster;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

// Shows the handle over other apps, with the size and side saved by settings.
public class HUD extends Service {
	/**
	 * Set only after addView returns and cleared only after removeView, so it tells whether an
	 * overlay is actually on screen in this process.
	 */
	static boolean isRunning;
	// Stays set after onDestroy: settings clears its touch listener right after stopService.
	static View mView;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means no client can bind; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		ImageView handle = new ImageView(this);
		handle.setImageResource(R.drawable.handle);
		handle.setScaleType(ImageView.ScaleType.FIT_XY);
		// The sizes are stored in dp.
		final float density = getResources().getDisplayMetrics().density;
		// With the default 35 by 230 dp at density 2.0 this gives 70 by 460 pixels; at density 1.0
		// the numbers pass through unchanged.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				Math.round(preference.getInt("handle_width", 35) * density),
				Math.round(preference.getInt("handle_height", 230) * density),
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// A missing key counts as left, and any stored text other than "left" in any letter case
		// puts the handle on the right.
		if (preference.getString("Launchster_pos", "left").equalsIgnoreCase("left"))
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		else
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		mView = handle;
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mView, params);
		isRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mView);
		isRunning = false;
	}
}
