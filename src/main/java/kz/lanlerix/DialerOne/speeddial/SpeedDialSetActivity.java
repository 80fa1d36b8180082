/*
 * Dialog-style screen that assigns a speed dial number to one of a contact's phone numbers. The
 * contact name and id arrive as intent extras. One spinner offers the numbers 1 to 99, with the
 * value from getNextSpeedDialNum preselected, and the other lists the contact's phone numbers. OK
 * saves the chosen pair and closes the screen, while Cancel only closes it.
 */
package kz.lanlerix.DialerOne.speeddial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.cr.CrashReportHandler;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils.SpeedDialItem;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.ContactsUtils.PhoneTypeHelper;

public class SpeedDialSetActivity extends Activity {

    /**
     * Built once per process by the static block and shared by every instance as the number
     * spinner's data.
     */
    private static final ArrayList<Integer> listNums = new ArrayList<Integer>();

    static {
        for (int i = 1; i <= 99; i++) {
            listNums.add(i);
        }
    }

    private ArrayList<PhoneTypeHelper> listPhones;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.speeddial_view);

        CrashReportHandler.attach(this);

        final Intent intentThis = getIntent();
        final String contactName = intentThis.getStringExtra("contactName");
        // Defaults to 0 when the extra is absent, and that value is used both for the phone lookup
        // and in the saved item.
        final long contactID = intentThis.getLongExtra("contactID", 0);

        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.icon);
        setTitle(contactName);

        // Loaded once at creation. The phone spinner shows these entries in the order returned,
        // and an empty result leaves it with no selection, so OK saves nothing.
        listPhones = ContactsUtils.getNumbersByContactID(getApplicationContext(), contactID);

        final Spinner spinnerSpeedDialNums = (Spinner) findViewById(R.id.spinnerSpeedDialNum);
        final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
                this, android.R.layout.simple_spinner_item, listNums);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSpeedDialNums.setAdapter(adapter);
        final int nextSpeedDialNum = SpeedDialUtils
                .getNextSpeedDialNum(getContentResolver());
        // getPosition looks the value up in the list, so with values 1 to 99 a next number of 5
        // selects index 4.
        spinnerSpeedDialNums.setSelection(adapter.getPosition(nextSpeedDialNum));

        final Spinner spinnerPhones = (Spinner) findViewById(R.id.spinnerPhone);
        final ArrayAdapter<PhoneTypeHelper> adapterPhone = new ArrayAdapter<PhoneTypeHelper>(
                this, android.R.layout.simple_spinner_item, listPhones);
        adapterPhone
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPhones.setAdapter(adapterPhone);

        final Button btnOk = (Button) findViewById(R.id.btnSetSpeedDial);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Integer selectedSpeedNum = (Integer) spinnerSpeedDialNums
                        .getSelectedItem();
                final PhoneTypeHelper selectedPhone = (PhoneTypeHelper) spinnerPhones
                        .getSelectedItem();

                // With no selected phone, or with an empty number, nothing is saved, but the
                // activity still finishes.
                if (selectedPhone != null) {
                    final String phoneNumber = selectedPhone.getPhone();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        final SpeedDialItem sdi = new SpeedDialItem(
                                contactName, phoneNumber, selectedSpeedNum,
                                contactID, 0);
                        SpeedDialUtils.saveSpeedDial(SpeedDialSetActivity.this, sdi, true);
                    }
                }
                SpeedDialSetActivity.this.finish();
            }
        });
        final Button btnCancel = (Button) findViewById(R.id.btnCancelSpeedDial);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SpeedDialSetActivity.this.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
