/*
 * A dialog-style screen that shows the unknown number from its start intent and, on confirm, opens
 * contact creation for it; either button closes the screen.
 */
package kz.lanlerix.DialerOne;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kz.lanlerix.DialerOne.utils.ContactsUtils;

/**
 * Started by DialerOneCallReceiver after a call from a number with no contact, which comes in the
 * extra "DialerOneNewNumber". Offers to save the number as a new contact, or to dismiss.
 */
public class DialerOneNewCallDialog extends Activity implements View.OnClickListener {

	private String mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_call);
		// Stays null if the starter left out the extra, and the message then shows the text "null"
		// through the format.
		mNumber = getIntent().getStringExtra("DialerOneNewNumber");
		((TextView) findViewById(R.id.textDialogMsg)).setText(getString(R.string.dialog_create_new_call_summary, mNumber));
		findViewById(R.id.btnDialogOk).setOnClickListener(this);
		findViewById(R.id.btnDialogCancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnDialogOk) {
			ContactsUtils.createAddContact(this, mNumber);
		}
		// Runs for both buttons, so cancel only closes, while OK closes after handing the number
		// to ContactsUtils.
		finish();
	}
}
