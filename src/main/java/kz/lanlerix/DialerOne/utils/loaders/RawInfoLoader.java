/*
 * Shows one small icon per raw contact of a contact, standing for the account that holds it. load
 * runs on ViewLoader's worker thread and reads the installed authenticators once. It then pairs
 * each raw contact's account type with the matching authenticator's icon from its package. show
 * runs on the main thread and rebuilds the layout's children from the icon list, one square
 * ImageView each.
 */
package kz.lanlerix.DialerOne.utils.loaders;

import java.util.ArrayList;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.RawContacts;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.utils.ContactsUtils;

/**
 * Adds an icon per account that holds a raw contact of the contact, off the UI thread. An account
 * type without an installed authenticator shows a placeholder.
 */
public class RawInfoLoader extends ViewLoader<LinearLayout, ArrayList<Drawable>> {

	public RawInfoLoader(Context context) {
		super(context);
	}

	public void loadInfo(LinearLayout accountsView, long contactId) {
		request(accountsView, contactId);
	}

	@Override
	ArrayList<Drawable> load(long contactId) {
		ArrayList<Drawable> icons = new ArrayList<Drawable>();
		// Read once per load and searched again for every raw contact row.
		AuthenticatorDescription[] authenticators = AccountManager.get(mContext).getAuthenticatorTypes();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts.ACCOUNT_TYPE },
					RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
			while (c != null && c.moveToNext()) {
				Drawable icon = null;
				for (AuthenticatorDescription authenticator : authenticators) {
					// A raw contact without an account has a null type. equals then fails for
					// every authenticator, and that row gets the placeholder.
					if (authenticator.type.equals(c.getString(0))) {
						icon = mContext.getPackageManager().getDrawable(authenticator.packageName,
								authenticator.iconId, null);
					}
				}
				// Every row adds exactly one icon, so the icon count equals the raw contact count.
				icons.add(icon != null ? icon : mContext.getResources().getDrawable(R.drawable.ic_placeholder));
			}
		} finally {
			ContactsUtils.close(c);
		}
		return icons;
	}

	@Override
	void show(LinearLayout accountsView, ArrayList<Drawable> icons) {
		// A 20 dp square in pixels: density 2.0 gives 40 px.
		int size = (int) (20 * mContext.getResources().getDisplayMetrics().density);
		// Clears the icons of whatever contact a recycled view showed before.
		accountsView.removeAllViews();
		for (Drawable icon : icons) {
			ImageView iconView = new ImageView(mContext);
			iconView.setImageDrawable(icon);
			accountsView.addView(iconView, size, size);
		}
	}
}
