/*
 * Fills two parallel lists of ids and names from the contacts provider in one of two modes, shows
 * the names, and returns the tapped row's id and name as the activity result. Loading finishes in
 * onCreate before the adapter is built, so the list gets a complete, fixed set of rows.
 */
package kz.lanlerix.DialerOne;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.TreeSet;

import kz.lanlerix.DialerOne.utils.ContactsUtils;

/**
 * Lets the user pick a contact group (MODE_NAME 20, the default) or a company (MODE_NAME 10).
 * The pick goes back to DialerActivity as ORG_ID (the group id; 0 for a company) and ORG_NAME.
 */
public class OrgActivity extends BaseActivity {

	private static final int MODE_GROUPS = 20;

	/**
	 * Index i of mIds and mNames describes the same row, and the click handler depends on that.
	 */
	private final ArrayList<Long> mIds = new ArrayList<Long>();
	private final ArrayList<String> mNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(getThemeConfig().currentTheme.styleId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_layout);

		// Any value other than 20, including 10, picks companies; a missing extra picks groups.
		if (getIntent().getIntExtra("MODE_NAME", MODE_GROUPS) == MODE_GROUPS) {
			setTitle(R.string.filter_groups);
			loadGroups();
		} else {
			setTitle(R.string.filter_orgs);
			loadCompanies();
		}

		ListView list = (ListView) findViewById(R.id.orgList);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.org_list_item, mNames));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes both lists directly because the adapter is backed by mNames
				// itself.
				data.putExtra("ORG_ID", mIds.get(position).longValue());
				data.putExtra("ORG_NAME", mNames.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadGroups() {
		// Soft-deleted groups are left out, and rows come back ordered by title, so no further
		// sorting is needed.
		Cursor cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE },
				ContactsContract.Groups.DELETED + "=0", null, ContactsContract.Groups.TITLE);
		try {
			// A null cursor from the resolver leaves both lists empty.
			while (cursor != null && cursor.moveToNext()) {
				mIds.add(cursor.getLong(0));
				mNames.add(cursor.getString(1));
			}
		} finally {
			ContactsUtils.close(cursor);
		}
	}

	/**
	 * Each company once, in alphabetical order.
	 */
	private void loadCompanies() {
		// The TreeSet drops duplicate company names shared by several contacts and sorts by
		// String's natural order, which is case-sensitive, so "acme" comes after "Zeta".
		TreeSet<String> companies = new TreeSet<String>();
		Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { Organization.COMPANY },
				ContactsContract.Data.MIMETYPE + "=?", new String[] { Organization.CONTENT_ITEM_TYPE }, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				String company = cursor.getString(0);
				if (!TextUtils.isEmpty(company)) {
					companies.add(company);
				}
			}
		} finally {
			ContactsUtils.close(cursor);
		}
		for (String company : companies) {
			// Companies have no row id of their own, so every entry gets 0 and the receiver can
			// tell them apart only by ORG_NAME.
			mIds.add(0L);
			mNames.add(company);
		}
	}
}
