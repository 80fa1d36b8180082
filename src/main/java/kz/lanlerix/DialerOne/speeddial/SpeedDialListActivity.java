/*
 * Shows the stored speed dials as a list ordered by speed dial number. Tapping an entry calls its
 * number, and a long-press context menu deletes it. reload queries the speed dial provider, copies
 * each cursor row into a SpeedDialItem held by a fresh MyAdapter, and installs that adapter, so
 * every change is shown by running reload again. Theme, full-screen mode and the close-after-call
 * behaviour come from the theme config and the preferences.
 */
package kz.lanlerix.DialerOne.speeddial;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kz.lanlerix.DialerOne.BaseActivity;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.cr.CrashReportHandler;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils.SpeedDialItem;
import kz.lanlerix.DialerOne.utils.ContactsUtils;

public class SpeedDialListActivity extends BaseActivity implements
        OnItemClickListener {

    private ListView mList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // pick up its style.
        setTheme(getThemeConfig().currentTheme.styleId);
        super.onCreate(savedInstanceState);

        CrashReportHandler.attach(this);

        if (Prefs.getInstance(getApplicationContext()).isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.speeddial_list);
        mList = (ListView) findViewById(R.id.speedDialList);
        // A zero cache color hint is transparent, which lets the themed background show while the
        // list scrolls.
        mList.setCacheColorHint(0);
        mList.setOnItemClickListener(this);
        // Registers this activity for long-press menus on list rows; the menu itself is built in
        // onCreateContextMenu.
        mList.setOnCreateContextMenuListener(this);
        // Shown in place of the list while the adapter holds zero items.
        mList.setEmptyView(findViewById(R.id.empty));
        reload();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void reload() {
        // Sorted by the SpeedDialNumber column, so the row order follows the speed dial numbers.
        final Cursor c = managedQuery(SpeedDials.SpeedDial.CONTENT_URI,
                SpeedDialUtils.projection, null, null,
                "SpeedDialNumber");
        startManagingCursor(c);
        MyAdapter adapter = new MyAdapter(getApplicationContext());
        adapter.fillFromCursor(c);
        mList.setAdapter(adapter);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the delete action that onContextItemSelected matches.
        menu.add(0, 1, 0, R.string.msg_delete);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean processed = false;
        final AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // info.position indexes the adapter's list, which holds items in cursor order, so it picks
        // the row that was long-pressed.
        final SpeedDialItem sdi = (SpeedDialItem) mList.getAdapter().getItem(
                info.position);

        switch (item.getItemId()) {
            case 1:
                // Deletes by the item's stored row id rather than by list position, then rebuilds
                // the adapter so the row disappears.
                SpeedDialUtils.deleteSpeedDialItem(getContentResolver(), sdi.id);
                reload();
                processed = true;
                break;
        }
        return processed;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                            final int position, final long id) {
        if (position >= 0) {
            final SpeedDialItem sdi = (SpeedDialItem) mList.getAdapter()
                    .getItem(position);
            if (!TextUtils.isEmpty(sdi.phoneNumber)) {
                ContactsUtils.initiateCall(getApplicationContext(), sdi.phoneNumber);
            }
            // This check runs even when no call was placed, so with the preference on, an entry
            // with an empty number still closes the activity.
            if (Prefs.getInstance(getApplicationContext()).isCloseAfterCall()) {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialerPreference.updateConfigLang(getApplicationContext());
    }

    /**
     * Holds a snapshot of the cursor rows as SpeedDialItem objects, so drawing rows never reads
     * the cursor.
     */
    protected class MyAdapter extends BaseAdapter implements ListAdapter {

        ArrayList<SpeedDialItem> list = new ArrayList<SpeedDialItem>();
        private LayoutInflater mInflater;

        public MyAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void fillFromCursor(final Cursor cur) {
            list.clear();
            // A null or empty cursor leaves the list empty, and the list then shows its empty
            // view.
            if (cur != null && cur.moveToFirst()) {
                do {
                    final String contactName = cur.getString(SpeedDialUtils.IDX_COLUMN_CONTACT_NAME);
                    final String phoneNumber = cur.getString(SpeedDialUtils.IDX_COLUMN_PHONE_NUMBER);
                    final int speedDialNum = cur.getInt(SpeedDialUtils.IDX_COLUMN_SPEED_DIAL_NUMBER);
                    final long id = cur.getLong(SpeedDialUtils.IDX_COLUMN_ID);
                    final long contactID = cur.getLong(SpeedDialUtils.IDX_COLUMN_CONTACT_ID);
                    final SpeedDialItem speedDialItem = new SpeedDialItem(
                            contactName, phoneNumber, speedDialNum, contactID, id);
                    list.add(speedDialItem);
                } while (cur.moveToNext());
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(final int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Returns the position, not the database id; code that needs the row uses the item's
            // id field instead.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a row is inflated and its three text views are cached in a
            // ViewHolder tag only when no view is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_speeddial,
                        null);
                holder = new ViewHolder();
                holder.textSpeedDialNum = (TextView) convertView
                        .findViewById(R.id.tvSpeedDialNum);
                holder.textContactName = (TextView) convertView
                        .findViewById(R.id.tvSpeedDialContactName);
                holder.textPhoneNumber = (TextView) convertView
                        .findViewById(R.id.tvSpeedDialPhone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Colours are applied on every bind, not only at inflation, so recycled rows also
            // follow the current theme.
            holder.textSpeedDialNum
                    .setTextColor(getThemeConfig().currentTheme.fontColor1);
            holder.textContactName
                    .setTextColor(getThemeConfig().currentTheme.fontColor1);
            holder.textPhoneNumber
                    .setTextColor(getThemeConfig().currentTheme.fontColor2);

            final SpeedDialItem speedDialItem = list.get(position);

            // Concatenating with an empty string passes a CharSequence; calling setText with a
            // bare int would treat it as a string resource id.
            holder.textSpeedDialNum.setText("" + speedDialItem.speedDialNumber);
            holder.textContactName.setText(speedDialItem.contactName);
            holder.textPhoneNumber.setText(speedDialItem.phoneNumber);

            return convertView;
        }

        class ViewHolder {
            TextView textContactName;
            TextView textSpeedDialNum;
            TextView textPhoneNumber;
        }
    }

}
