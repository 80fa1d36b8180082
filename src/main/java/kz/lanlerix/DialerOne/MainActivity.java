/*
 * Inflates the main layout and, on first creation, places a single CallsFragment into its
 * calls_frame container.
 */
package kz.lanlerix.DialerOne;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import kz.lanlerix.DialerOne.calls.CallsFragment;

/**
 * The calls screen, opened from the main screen's menu. It only hosts CallsFragment; a plain
 * support FragmentActivity passes the options menu on to the fragment.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// After a restart the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			// Adding it on every create would stack a second CallsFragment on top of the restored
			// one after a rotation.
			getSupportFragmentManager().beginTransaction().add(R.id.calls_frame, new CallsFragment()).commit();
		}
	}
}
