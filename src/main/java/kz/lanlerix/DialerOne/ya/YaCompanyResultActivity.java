/*
 * Searches for companies near the user and lists them. onCreate applies the theme before
 * super.onCreate so the views are built with it. It then takes the network provider's last known
 * location, registers for further updates and starts the search. Without a location it shows a
 * message and registers nothing. The search runs on a plain thread, turns the service's JSON array
 * into one map per company keyed by FROM, and binds it on the UI thread. A tap calls the row's
 * phone.
 */
package kz.lanlerix.DialerOne.ya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import kz.lanlerix.DialerOne.BaseActivity;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;

/**
 * Lists the companies the search service finds for the "searchKeyword" extra, nearest first; a tap
 * calls the company.
 */
public class YaCompanyResultActivity extends BaseActivity implements OnItemClickListener {

	private static final String[] FROM = { "name", "address", "phone" };

	/**
	 * Paired with FROM by index: name, address and phone go to R.id.name, R.id.address and
	 * R.id.number.
	 */
	private static final int[] TO = { R.id.name, R.id.address, R.id.number };

	private ListView mList;

	private TextView mEmptyText;

	private LocationManager mLocationManager;

	private YaLocationListener mLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(getThemeConfig().currentTheme.styleId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_result_list);
		mList = (ListView) findViewById(R.id.companylist);
		mEmptyText = (TextView) findViewById(R.id.emptyText);
		mList.setEmptyView(mEmptyText);
		mList.setOnItemClickListener(this);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc == null) {
			mEmptyText.setText(R.string.unable_location_msg);
			// Returning here leaves mLocationListener null, which onDestroy checks before removing
			// updates.
			return;
		}
		// getInstance keeps the first fix it was given, so this screen's fix is passed on as well.
		mLocationListener = YaLocationListener.getInstance(loc);
		mLocationListener.onLocationChanged(loc);
		// Updates come at most every 60,000 ms and after at least 100 m of movement, and they run
		// until onDestroy removes them.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, mLocationListener);
		mEmptyText.setText(R.string.searching_msg);
		search(getIntent().getStringExtra("searchKeyword"));
	}

	private void search(final String keyword) {
		new Thread() {
			public void run() {
				final List<Map<String, String>> companies = new ArrayList<Map<String, String>>();
				String msg = getString(R.string.empty);
				try {
					JSONArray found = new JSONArray(YaUtils.get(YaCompanyResultActivity.this, "search?text="
							+ Uri.encode(keyword) + "&ll=" + YaLocationListener.getCoordinates()));
					for (int i = 0; i < found.length(); i++) {
						JSONObject company = found.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						for (String key : FROM) {
							// Each element must hold all three keys as values getString accepts. A
							// missing key throws, ending the loop with the error message.
							row.put(key, company.getString(key));
						}
						companies.add(row);
					}
				} catch (Exception ex) {
					Debug.err("Error while searching.", ex);
					msg = "Error while searching: " + ex;
				}
				// A final copy for the UI runnable. Rows parsed before a failure still reach the
				// adapter, and the message is visible only when the list is empty.
				final String emptyMsg = msg;
				runOnUiThread(new Runnable() {
					public void run() {
						mEmptyText.setText(emptyMsg);
						mList.setAdapter(new SimpleAdapter(YaCompanyResultActivity.this, companies,
								R.layout.company_result_list_item, FROM, TO));
					}
				});
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the row map built in search, so "phone" is the number the service returned.
		ContactsUtils.initiateCall(this, ((Map<String, String>) parent.getItemAtPosition(position)).get("phone"));
	}

	@Override
	protected void onDestroy() {
		if (mLocationListener != null) {
			// Stops updates registered in onCreate; without this they would continue after the
			// screen is gone.
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}
}
