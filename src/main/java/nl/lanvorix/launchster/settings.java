/*
 * Runs Launchster's settings screen: it shows a banner ad, fills the widgets from the default
 * SharedPreferences, and writes each change straight back to those preferences. onCreate reads the
 * stored handle width, height, side, icons-only flag, size and animation into the views and
 * attaches listeners. The seek bars and side buttons resize and move a preview handle ImageView,
 * converting stored dp sizes with dp(). A background AsyncTask fills the volatile adId field,
 * which the ad requests built in onCreate and onResume read. startLaunchster saves the icons-only
 * box, stops a running HUD service if there is one, starts StartService and closes this screen.
 */
package nl.lanvorix.launchster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class settings extends Activity {
	/**
	 * Written on the AsyncTask's background thread and read on the UI thread when ad requests are
	 * built, hence volatile; it stays null until the lookup succeeds.
	 */
	volatile String adId;
	String TAG = "Launchster";
	LinearLayout adView;
	AdRequest adRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Only starts the background lookup and returns at once, so adId may still be null when
		// the request below is built.
		getIdThread("");
		Log.i(TAG, "Got an Ad ID");
		AdView adView = (AdView) this.findViewById(R.id.banner);
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(adId).build();
		adView.loadAd(adRequest);

		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults of 35 and 230 dp apply until a seek bar first stores a value; resizeHandle and
		// the position handlers use the same defaults.
		final int handleW = preference.getInt("handle_width", 35);
		final int handleH = preference.getInt("handle_height", 230);
		TextView height = (TextView) findViewById(R.id.textView5);
		height.setText(String.valueOf(handleH) + "dp");

		TextView width = (TextView) findViewById(R.id.textView2);
		width.setText(String.valueOf(handleW) + "dp");
		CheckBox iconsOnly = (CheckBox) findViewById(R.id.checkBoxIcons);
		iconsOnly.setChecked(preference.getBoolean("icons_only", false));

		final String sizes = preference.getString("sizes", "Medium");
		final Spinner sizeSpinner = (Spinner) findViewById(R.id.spinner);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> sizeAdapter = (ArrayAdapter<String>) sizeSpinner
				.getAdapter();
		// ArrayAdapter.getPosition returns -1 when the stored text is not one of the spinner's
		// items.
		final int spinnerPosition = sizeAdapter.getPosition(sizes);
		sizeSpinner.setSelection(spinnerPosition);
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The chosen item's text is stored as-is, so the "sizes" value always matches an
				// entry the adapter can find again on the next onCreate.
				String size = sizeSpinner.getSelectedItem().toString();
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor e = preference.edit();
				e.putString("sizes", size);
				e.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner spinner = (Spinner) findViewById(R.id.animation_spinner);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.animations_array,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// Get the animation from preferences, if possible
		// If not possible, set Cards as animation.
		String anim = preference.getString("Animation", "Cards");

		if (anim.equals("Cards"))
			spinner.setSelection(0);
		else if (anim.equals("Curl"))
			spinner.setSelection(1);
		else if (anim.equals("Fade"))
			spinner.setSelection(2);
		else if (anim.equals("Fan"))
			spinner.setSelection(3);
		else if (anim.equals("Flip"))
			spinner.setSelection(4);
		else if (anim.equals("Fly"))
			spinner.setSelection(5);
		else if (anim.equals("Grow"))
			spinner.setSelection(6);
		else if (anim.equals("Helix"))
			spinner.setSelection(7);
		else if (anim.equals("Reverse fly"))
			spinner.setSelection(8);
		else if (anim.equals("Slide in"))
			spinner.setSelection(9);
		else if (anim.equals("Standard"))
			spinner.setSelection(10);
		else if (anim.equals("Tilt"))
			spinner.setSelection(11);
		else if (anim.equals("Twirl"))
			spinner.setSelection(12);
		else if (anim.equals("Wave"))
			spinner.setSelection(13);
		else if (anim.equals("Zipper"))
			spinner.setSelection(14);
		else
			spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				SharedPreferences.Editor e = preference.edit();
				// Appending "" turns the CharSequence item into a String for putString.
				e.putString("Animation", arg0.getItemAtPosition(arg2) + "");
				e.commit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Get the Launchster position: left or right?
		if (preference.getString("Launchster_pos", "left").equalsIgnoreCase(
				"left")) {
			RadioButton position = (RadioButton) findViewById(R.id.radio0);
			position.setChecked(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dp(handleW), dp(handleH));
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView handle = (ImageView) findViewById(R.id.handle);
			handle.setLayoutParams(params);
		} else {
			RadioButton position = (RadioButton) findViewById(R.id.radio1);
			position.setChecked(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dp(handleW), dp(handleH));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView handle = (ImageView) findViewById(R.id.handle);
			handle.setLayoutParams(params);
		}

		SeekBar widthBar = (SeekBar) findViewById(R.id.alpha);
		// The bar's progress is the width in dp, so the seek bar and the stored preference share
		// one unit.
		widthBar.setProgress(handleW);
		widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				TextView width = (TextView) findViewById(R.id.textView2);
				width.setText(String.valueOf(progress) + "dp");
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor e = preference.edit();
				// Each progress step commits at once; the commit has to come before resizeHandle,
				// which reads the width back from preferences rather than taking progress.
				e.putInt("handle_width", progress);
				e.commit();
				resizeHandle();
			}
		});

		SeekBar heightBar = (SeekBar) findViewById(R.id.seekBar2);
		// Same scheme as the width bar, on the "handle_height" key.
		heightBar.setProgress(handleH);
		heightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				TextView height = (TextView) findViewById(R.id.textView5);
				height.setText(String.valueOf(progress) + "dp");
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor e = preference.edit();
				e.putInt("handle_height", progress);
				e.commit();
				resizeHandle();
			}
		});

	}

	/**
	 * Rebuilds the preview handle's layout from the stored width, height and side, and rechecks
	 * the matching radio button; the seek bar listeners call it after each commit.
	 */
	public void resizeHandle() {
		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final int handleW = preference.getInt("handle_width", 35);
		final int handleH = preference.getInt("handle_height", 230);
		if (preference.getString("Launchster_pos", "left").equalsIgnoreCase(
				"left")) {
			RadioButton position = (RadioButton) findViewById(R.id.radio0);
			position.setChecked(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dp(handleW), dp(handleH));
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView handle = (ImageView) findViewById(R.id.handle);
			handle.setLayoutParams(params);

		} else {

			RadioButton position = (RadioButton) findViewById(R.id.radio1);
			position.setChecked(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dp(handleW), dp(handleH));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView handle = (ImageView) findViewById(R.id.handle);
			handle.setLayoutParams(params);
		}

	}

	/** Converts a stored handle size in dp to pixels on this screen. */
	private int dp(int value) {
		// Multiplies by the screen density and rounds to whole pixels; for example 35 dp at
		// density 2.0 gives 70 px and 230 dp at density 1.5 gives 345 px.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	// Start Launchster
	public void startLaunchster(View view) {
		CheckBox iconsOnly = (CheckBox) findViewById(R.id.checkBoxIcons);
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor e = preference.edit();
		// The icons-only box is saved only here, not when it is toggled, so leaving the screen
		// another way discards a change to it.
		e.putBoolean("icons_only", iconsOnly.isChecked());
		e.commit();
		// HUD.isRunning selects between a fresh start and stopping the running HUD service before
		// starting it again; both paths end by starting StartService and finishing this screen.
		if (!HUD.isRunning) {
			Intent i = new Intent(getApplicationContext(),
					StartService.class);
			startActivity(i);
		} else {
			// Restart
			final Context context = getApplicationContext();
			Intent intent = new Intent(context, HUD.class);
			// add flag
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.stopService(intent);

			// Detaches the running HUD view's touch listener before the new start, so that view no
			// longer reacts to touches.
			HUD.mView.setOnTouchListener(null);
			Intent i = new Intent(getApplicationContext(),
					StartService.class);
			startActivity(i);
		}
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any exception from finding or pausing the banner is ignored, so pausing never fails
		// here. onResume resumes it and onDestroy destroys it.
		try {
			AdView adView = (AdView) this.findViewById(R.id.banner);
			adView.pause();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Destroying!");
		try {
			// As in onPause, exceptions from finding or destroying the banner are swallowed.
			AdView adView = (AdView) this.findViewById(R.id.banner);
			adView.destroy();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "Got an Ad ID");
		AdView adView = (AdView) this.findViewById(R.id.banner);
		// Resumes the banner paused in onPause, then loads a new request so a test device ID
		// fetched since onCreate can be used.
		adView.resume();
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(adId).build();
		adView.loadAd(adRequest);
	}

	/**
	 * Saves "left" and moves the preview handle to the left edge at the stored size; the commit
	 * comes after the layout change, and the radio buttons are not touched here.
	 */
	public void positionLeft(View view) {
		Log.i(TAG, "left");
		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final int handleW = preference.getInt("handle_width", 35);
		final int handleH = preference.getInt("handle_height", 230);
		SharedPreferences.Editor e = preference.edit();
		e.putString("Launchster_pos", "left");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dp(handleW), dp(handleH));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView handle = (ImageView) findViewById(R.id.handle);
		handle.setLayoutParams(params);
		e.commit();
		// blink animation
		Animation myBlinkAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.blink);
		// The blink draws attention to the handle's new place.
		handle.startAnimation(myBlinkAnimation);
	}

	/**
	 * Mirror of positionLeft: saves "right" and aligns the preview handle to the parent's right
	 * edge.
	 */
	public void positionRight(View view) {
		Log.i(TAG, "right");
		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final int handleW = preference.getInt("handle_width", 35);
		final int handleH = preference.getInt("handle_height", 230);
		SharedPreferences.Editor e = preference.edit();
		e.putString("Launchster_pos", "right");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dp(handleW), dp(handleH));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView handle = (ImageView) findViewById(R.id.handle);
		handle.setLayoutParams(params);
		e.commit();
		// blink animation
		Animation myBlinkAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.blink);
		handle.startAnimation(myBlinkAnimation);
	}

	/**
	 * Starts an AsyncTask that reads the advertising ID on a background thread and always returns
	 * null straight away; the ret argument is not read, and the ID reaches the activity only
	 * through adId.
	 */
	public String getIdThread(String ret) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info adInfo = null;
				try {
					// Must run off the UI thread, which is why it sits inside doInBackground.
					adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(getBaseContext());
					Log.i(TAG, "Ads info: " + adInfo.toString());
				} catch (IOException | GooglePlayServicesNotAvailableException e) {
					// Unrecoverable error connecting to Google Play services
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				// If the lookup above failed, adInfo is still null, so getId throws; the empty
				// catch then leaves adId unchanged, normally null.
				try {
					adId = adInfo.getId();// unique user id (GAID)
					// True when the user has limited ad tracking; it is only logged.
					final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					// true if user has disabled advertising identifiers/has
					// opted out of interest-based ads
					Log.i(TAG, "Ads id: " + adId + ", AdTracking enabled: "
							+ isLAT);
				} catch (Exception e) {

				}
				// The returned value is not consumed by anything shown, since execute's result is
				// never read.
				return adId;
			}
		};
		task.execute();

		return null;
	}
}
