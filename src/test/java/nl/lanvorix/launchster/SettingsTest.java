/*
 * Robolectric tests that open the settings activity against the default preferences, check its
 * widgets and preview handle, and follow the Start button through StartService into the HUD
 * overlay. Activities and services are not really launched under Robolectric, so the helpers take
 * the recorded intents and build each component by hand. The preferences and the static HUD fields
 * are the state shared between settings and HUD; the test resets the HUD flag before each test and
 * works through the main looper by idling it after each step that posts work.
 */
package nl.lanvorix.launchster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void noHud() {
		// The static flag can carry over from an earlier test in the same process, and settings
		// would then behave as if an overlay were up.
		HUD.isRunning = false;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static settings open() {
		// setup runs the whole start lifecycle through resume; the idle then runs work posted
		// meanwhile, such as spinner selection callbacks.
		settings s = Robolectric.buildActivity(settings.class).setup().get();
		idle();
		return s;
	}

	private static void idle() {
		// In Robolectric's paused looper mode, posted tasks run only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(settings s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static Object selected(settings s, int id) {
		return ((Spinner) s.findViewById(id)).getSelectedItem();
	}

	private static void assertHandle(settings s, int width, int height, int side) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) s.findViewById(R.id.handle)
				.getLayoutParams();
		assertEquals(width, params.width);
		assertEquals(height, params.height);
		// getRules() is indexed by the rule verb and holds RelativeLayout.TRUE when a rule such as
		// ALIGN_PARENT_LEFT is set on the preview.
		assertEquals(RelativeLayout.TRUE, params.getRules()[side]);
	}

	/** Taps Start and returns the activity that settings launches. */
	private static Intent tapStart(settings s) {
		ArrayList<View> found = new ArrayList<>();
		// Matching is case-insensitive and on contained text, so the first view whose text
		// contains "start" is the one clicked.
		s.getWindow().getDecorView().findViewsWithText(found, "Start", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertTrue(s.isFinishing());
		// Consumes the recorded intent; null if settings started nothing.
		return shadowOf(s).getNextStartedActivity();
	}

	/** Runs StartService as launched, then the HUD service that it starts. */
	private static ServiceController<HUD> runStartService(Intent launched) {
		assertEquals(StartService.class.getName(), launched.getComponent().getClassName());
		// The intent is replayed by hand because Robolectric only records startActivity and
		// startService calls.
		StartService start = Robolectric.buildActivity(StartService.class, launched).create().get();
		assertTrue(start.isFinishing());
		Intent service = shadowOf(start).getNextStartedService();
		assertEquals(HUD.class.getName(), service.getComponent().getClassName());
		// Only create is run, which is enough because HUD does all its work in onCreate.
		ServiceController<HUD> hud = Robolectric.buildService(HUD.class, service).create();
		idle();
		return hud;
	}

	private static void assertOverlay(int width, int height, int side) {
		assertTrue(HUD.isRunning);
		// Attached proves addView went through Robolectric's window manager.
		assertTrue(HUD.mView.isAttachedToWindow());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) HUD.mView.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		assertEquals(width, params.width);
		assertEquals(height, params.height);
		// The sizes compare directly to dp values because Robolectric's default mdpi density is
		// 1.0, so 40 dp rounds to 40 pixels.
		assertEquals(side | Gravity.CENTER_VERTICAL, params.gravity);
	}

	@Test
	public void opensWithDefaults() {
		settings s = open();
		assertEquals("35dp", text(s, R.id.textView2));
		assertEquals("230dp", text(s, R.id.textView5));
		// Each bar's progress is the dp value itself, so 35 here matches the "35dp" label.
		assertEquals(35, ((SeekBar) s.findViewById(R.id.alpha)).getProgress());
		assertEquals(230, ((SeekBar) s.findViewById(R.id.seekBar2)).getProgress());
		assertFalse(((CheckBox) s.findViewById(R.id.checkBoxIcons)).isChecked());
		assertEquals("Medium", selected(s, R.id.spinner));
		assertEquals("Cards", selected(s, R.id.animation_spinner));
		assertTrue(((RadioButton) s.findViewById(R.id.radio0)).isChecked());
		assertHandle(s, 35, 230, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	@Test
	public void opensWithSavedValues() {
		// commit writes before the activity is built, so onCreate reads these values.
		prefs().edit().putInt("handle_width", 50).putInt("handle_height", 300)
				.putString("Launchster_pos", "right").putBoolean("icons_only", true).commit();
		settings s = open();
		assertEquals("50dp", text(s, R.id.textView2));
		assertEquals("300dp", text(s, R.id.textView5));
		assertEquals(50, ((SeekBar) s.findViewById(R.id.alpha)).getProgress());
		assertEquals(300, ((SeekBar) s.findViewById(R.id.seekBar2)).getProgress());
		assertTrue(((CheckBox) s.findViewById(R.id.checkBoxIcons)).isChecked());
		assertTrue(((RadioButton) s.findViewById(R.id.radio1)).isChecked());
		assertHandle(s, 50, 300, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	@Test
	public void unknownAnimationFallsBackToCards() {
		prefs().edit().putString("Animation", "Spin").commit();
		assertEquals("Cards", selected(open(), R.id.animation_spinner));
	}

	@Test
	public void pickedSizeIsStoredAndRestored() {
		((Spinner) open().findViewById(R.id.spinner)).setSelection(2);
		// The selection listener is posted, so nothing is stored until the looper runs.
		idle();
		assertEquals("Large", prefs().getString("sizes", null));
		assertEquals("Large", selected(open(), R.id.spinner));
	}

	@Test
	public void pickedAnimationIsStoredAndRestored() {
		((Spinner) open().findViewById(R.id.animation_spinner)).setSelection(13);
		idle();
		assertEquals("Wave", prefs().getString("Animation", null));
		assertEquals("Wave", selected(open(), R.id.animation_spinner));
	}

	@Test
	public void sideButtonsMoveAndBlinkTheHandle() {
		settings s = open();
		s.findViewById(R.id.radio1).performClick();
		assertEquals("right", prefs().getString("Launchster_pos", null));
		assertFalse(((RadioButton) s.findViewById(R.id.radio0)).isChecked());
		assertHandle(s, 35, 230, RelativeLayout.ALIGN_PARENT_RIGHT);
		// A non-null animation shows the side change started a blink on the preview.
		assertNotNull(s.findViewById(R.id.handle).getAnimation());
		s.findViewById(R.id.radio0).performClick();
		assertEquals("left", prefs().getString("Launchster_pos", null));
		assertHandle(s, 35, 230, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	@Test
	public void barsResizeTheHandleOnItsSide() {
		// The handle sits on the right first, so resizing must keep its right alignment.
		prefs().edit().putString("Launchster_pos", "right").commit();
		settings s = open();
		((SeekBar) s.findViewById(R.id.alpha)).setProgress(60);
		((SeekBar) s.findViewById(R.id.seekBar2)).setProgress(310);
		assertEquals("60dp", text(s, R.id.textView2));
		assertEquals("310dp", text(s, R.id.textView5));
		assertEquals(60, prefs().getInt("handle_width", 0));
		assertEquals(310, prefs().getInt("handle_height", 0));
		assertHandle(s, 60, 310, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	@Test
	public void startShowsTheHandleOverlay() {
		prefs().edit().putInt("handle_width", 40).commit();
		settings s = open();
		((CheckBox) s.findViewById(R.id.checkBoxIcons)).setChecked(true);
		runStartService(tapStart(s));
		// Checked only after Start, so saving on the tick or on Start both pass.
		assertTrue(prefs().getBoolean("icons_only", false));
		// Width comes from the stored 40, height from the default 230 and side from the default
		// left.
		assertOverlay(40, 230, Gravity.LEFT);
	}

	@Test
	public void startWhileRunningRestartsTheHud() {
		ServiceController<HUD> first = runStartService(tapStart(open()));
		View firstView = HUD.mView;
		// Any listener will do; it is there only so the test can see settings clear it.
		firstView.setOnTouchListener((v, event) -> false);
		settings s = open();
		s.findViewById(R.id.radio1).performClick();
		((SeekBar) s.findViewById(R.id.seekBar2)).setProgress(200);
		Intent launched = tapStart(s);
		// Robolectric records stopService without destroying the service, which is why the test
		// destroys it itself below.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(HUD.class.getName(), stopped.getComponent().getClassName());
		// Checked before destroy runs, so settings must clear the listener on its own.
		assertNull(shadowOf(firstView).getOnTouchListener());
		first.destroy();
		assertFalse(HUD.isRunning);
		assertFalse(firstView.isAttachedToWindow());
		// The new HUD must read the values saved before the tap: default width 35, height 200,
		// right side.
		runStartService(launched);
		assertOverlay(35, 200, Gravity.RIGHT);
	}

	@Test
	public void bannerLoadsOnEveryResume() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		// Background AsyncTask work is held until runAll, so the advertising id lookup happens at
		// a known point.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<settings> controller = Robolectric.buildActivity(settings.class).setup();
		settings s = controller.get();
		assertTrue(s.findViewById(R.id.banner) instanceof AdView);
		background.runAll();
		// The stub answers the same id for the whole process, so a direct compare works.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(s).getId(), s.adId);
		AdRequest first = s.adRequest;
		// The stand-in AdView refuses a load once destroyed, so a pause must leave it usable.
		controller.pause().resume();
		// A new request object shows resume built and loaded a fresh request.
		assertNotSame(first, s.adRequest);
		controller.pause().stop().destroy();
	}
}
