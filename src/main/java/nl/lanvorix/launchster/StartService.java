/*
 * Activity with no screen of its own that hands off to the HUD service and finishes, so only the
 * overlay remains.
 */
package nl.lanvorix.launchster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Starts the HUD service and closes at once.
public class StartService extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, HUD.class));
		finish();
	}
}
