/*
 * A one-button screen that reports RESULT_OK to its caller and closes; backing out leaves the
 * default RESULT_CANCELED.
 */
package kz.lanlerix.DialerOne;

import android.os.Bundle;
import android.view.View;

/**
 * The welcome screen of the first launch. Its button returns RESULT_OK to DialerActivity, which
 * then shows the drawer and what is new.
 */
public class FirstRunActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the views built after it use it.
		setTheme(getThemeConfig().currentTheme.styleId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_run);
		findViewById(R.id.btnDialogOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
