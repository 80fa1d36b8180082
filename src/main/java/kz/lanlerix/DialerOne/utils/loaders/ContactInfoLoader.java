/*
 * Fills a text view with a contact's company and job. load runs
 * ContactsUtils.getCompanyAndJobByContactID on ViewLoader's worker thread. show then hands the map
 * to showLoadedInfoOnView on the main thread, and callers that already hold the values can call
 * that static method directly.
 */
package kz.lanlerix.DialerOne.utils.loaders;

import java.util.HashMap;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import kz.lanlerix.DialerOne.utils.ContactsUtils;

/**
 * Loads a contact's company and job into a text view, off the UI thread.
 */
public class ContactInfoLoader extends ViewLoader<TextView, HashMap<String, String>> {

	public ContactInfoLoader(Context context) {
		super(context);
	}

	public void loadInfo(TextView infoView, long contactId) {
		// The request is keyed by the view, so a recycled view asked for a new contact drops the
		// older result.
		request(infoView, contactId);
	}

	/** Shows "company, job" (either may be missing); the view stays hidden when both are. */
	public static void showLoadedInfoOnView(TextView infoView, String company, String job) {
		// With "Shop" and "Dev" this gives "Shop, Dev"; with a null job, "Shop"; with both empty,
		// an empty text and a GONE view.
		String text = TextUtils.isEmpty(company) ? job : TextUtils.isEmpty(job) ? company : company + ", " + job;
		infoView.setText(text);
		infoView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	HashMap<String, String> load(long contactId) {
		return ContactsUtils.getCompanyAndJobByContactID(mContext.getContentResolver(), contactId);
	}

	@Override
	void show(TextView infoView, HashMap<String, String> info) {
		// With no organization row the map is empty, both gets return null, and the view is
		// hidden.
		showLoadedInfoOnView(infoView, info.get(Organization.COMPANY), info.get(Organization.JOB_DESCRIPTION));
	}
}
