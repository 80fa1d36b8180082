package kz.lanlerix.DialerOne;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.speeddial.SpeedDialListActivity;
import kz.lanlerix.DialerOne.speeddial.SpeedDialSetActivity;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.Utils;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;
import kz.lanlerix.DialerOne.vc.FixedListView;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Dialer screen: builds the options menu and the context menus for the dial button and list rows.
 * Each row's mode (10, 20, 30, 35, 40, 41 or 50) decides which cursor columns are read and which
 * items are offered.
 */
public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener,
        View.OnKeyListener
{

    private Context mContext;
    private MergeAdapter mAdapter;
    private SharedPreferences sp;
    private FixedListView mList;
    private boolean mItemClicked;
    private Prefs mPrefs;
    private AutoResizeEditText dialText;
    private ClipboardManager mClipboard;
    private String UNKNOWN_NAME = "Unknown";
    private MenuDrawer mMenuDrawer;


    /**
     * Item ids here must match the cases in onOptionsItemSelected. Only add contact (1) and search
     * (3) are always shown as actions; the rest go to the overflow.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // ActionBar icons
        // Add contact and search are always shown as actions

        menu.add( 0, 13, 0, R.string.menu_paste ).setIcon( R.drawable.ic_menu_paste );
        menu.add( 0, 5, 0, R.string.add_2sec_pause ).setIcon( R.drawable.ic_menu_2sec_pause );
        menu.add( 0, 6, 0, R.string.add_wait ).setIcon( R.drawable.ic_menu_wait );
        menu.add( 0, 11, 0, R.string.pref_dtmf_play ).setIcon( R.drawable.ic_menu_dtmf );
        menu.add( 0, 12, 0, R.string.menu_send_sms ).setIcon( R.drawable.ic_menu_send );
        menu.add( 0, 7, 0, R.string.menu_clear_call_log ).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel );
        menu.add( 0, 4, 0, R.string.menu_speeddial ).setIcon(
                android.R.drawable.ic_menu_my_calendar );
        menu.add( 0, 2, 0, R.string.menu_settings ).setIcon(
                android.R.drawable.ic_menu_preferences );

        MenuItem addMenuItem;
        addMenuItem = menu.add( 0, 1, 0, R.string.menu_create_add ).setIcon(
                R.drawable.ic_add_contact_holo_dark );
        addMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        MenuItem searchMenuItem;
        searchMenuItem = menu.add( 0, 3, 0, R.string.menu_search ).setIcon(
                android.R.drawable.ic_menu_search );
        searchMenuItem.setAlphabeticShortcut( 's' );
        searchMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case 2: // settings
                final Intent launchPreferencesIntent = new Intent().setClass( this, DialerPreference.class );
                startActivity( launchPreferencesIntent );
                break;
            case 4: // speed dial list
                final Intent intentSD = new Intent( this, SpeedDialListActivity.class );
                startActivity( intentSD );
                break;
            case 7: // clear call log
                // A null selection deletes every call log row, hence the confirmation; the list is
                // requeried afterwards.
                new AlertDialog.Builder( this )
                        .setTitle( R.string.msg_confirmation )
                        .setMessage( R.string.msg_clear_call_log )
                        .setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int whichButton )
                            {
                                getContentResolver().delete( CallLog.Calls.CONTENT_URI, null, null );
                                startQuery();
                            }
                        } ).setNegativeButton( R.string.No,
                                                   null ).show();
                break;
            case 11: // play DTMF
                playDTMF( dialText.getText().toString() );
                break;
            case 12: // send SMS
                ContactsUtils.initiateSms( this, dialText.getText().toString() );

                break;
            case 3: // search
                onSearchClick();
                break;
            case 1: // add contact
                ContactsUtils.createAddContact( mContext, dialText.getText().toString() );
                break;
            case 14: // pager
                final Intent launchPagerIntent = new Intent().setClass( this, MainActivity.class );
                startActivity( launchPagerIntent );
                break;
            case 5: // 2 sec pause
                updateDialString( "," );
                break;
            case 6: // wait
                updateDialString( ";" );
                break;
            case 8:
                startSingleMode( 20 );
                break;
            case 9:
                startSingleMode( 10 );
                break;
            case 10:
                startSingleMode( 50 );
                break;
            case 13: // paste from clipboard
                // The clipboard may return null when it holds no text; the value is passed on
                // unchanged.
                final CharSequence pasteData = mClipboard.getText();
                setNewNumberAndRefresh( pasteData );
                break;
            case android.R.id.home:
                // called when the up affordance/carat in actionbar is pressed
                mMenuDrawer.toggleMenu();
                break;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
    {
        // The dial button's menu does not depend on the list, so it is built before the loading
        // check.
        if ( view.getId() == R.id.btnDial )
        {
            menu.add( 0, 41, 0, R.string.menu_send_sms );
            menu.add( 0, 39, 0, R.string.menu_skype_out );
            menu.add( 0, 40, 0, R.string.menu_add_prefix );
            return;
        }
        // No list menu is built while the adapter is still loading.
        if ( mAdapter.isLoading() )
        {
            return;
        }

        AdapterView.AdapterContextMenuInfo info;
        // Views other than the list do not supply AdapterContextMenuInfo; they get no menu.
        try
        {
            info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        }
        catch ( ClassCastException e )
        {
            return;
        }

        // get cursor for current list item
        final Cursor cursor = (Cursor)mList.getAdapter().getItem( info.position );
        if ( cursor == null )
        {
            return;
        }

        // get list mode of current item
        int mode = getMode( info.position );

        // header title: name, or number if there is no name
        String name = "";
        // Header title is the name if present, otherwise the number; with both null it stays
        // empty.
        if ( !cursor.isNull( getNameColumnIndex( mode ) ) )
        {
            name = cursor.getString( getNameColumnIndex( mode ) );
        }
        else if ( !cursor.isNull( getNumberColumnIndex( mode ) ) )
        {
            name = cursor.getString( getNumberColumnIndex( mode ) );
            // The "-1" number marker is shown as UNKNOWN_NAME instead of as digits.
            if ( "-1".equals( name ) )
            {
                name = UNKNOWN_NAME;
            }
        }

        menu.setHeaderTitle( name );

        // Modes 10 to 41 are contact rows and share one menu; mode 50 is the call log.
        switch ( mode )
        {
            case 10:
            case 20:
            case 30:
            case 35:
            case 40:
            case 41:
                {
                    menu.add( 0, 24, 0, R.string.menu_open );
                    menu.add( 0, 27, 0, R.string.menu_send_sms );
                    menu.add( 0, 21, 0, R.string.add_event_in_cal );
                    menu.add( 0, 29, 0, R.string.msg_send_contact );
                    menu.add( 0, 28, 0, R.string.menu_share );
                    menu.add( 0, 30, 0, R.string.copy_to_clipboard );
                    menu.add( 0, 20, 0, R.string.menu_speeddial );
                    // The label reflects the row's current starred state, so the same id 33 both
                    // adds and removes.
                    menu.add(
                            0,
                            33,
                            0,
                            ( isStarred( cursor, mode ) ? R.string.menu_remove_from_fav : R.string.menu_add_to_fav ) );
                    break;
                }
            case 50: // call log
                {
                    boolean bSDflag = false, bAddFlag = true;

                    menu.add( 0, 31, 0, R.string.menu_open_calls );
                    String nn = cursor.getString( 5 );

                    // Call log rows: column 5 holds the name and column 1 the number. A named row
                    // gets open and speed dial; an unnamed row with a real number gets add and web
                    // search; a "-1" or "-2" number turns off SMS, copy and edit.
                    if ( ( !cursor.isNull( 5 ) ) && ( !TextUtils.isEmpty( nn ) ) )
                    {
                        menu.add( 0, 24, 0, R.string.menu_open );
                        bSDflag = true;
                    }
                    else
                    // No contact name, check the number
                    if ( !cursor.isNull( 1 ) )
                    {
                        nn = cursor.getString( 1 );
                        if ( "-1".equals( nn ) || "-2".equals( nn ) )
                        {
                            bAddFlag = false;
                        }
                        else
                        // Add menu for Add and Search number
                        {
                            menu.add( 0, 22, 0, R.string.menu_create_add );
                            menu.add( 0, 37, 0, R.string.menu_web_search );
                        }
                    }
                    menu.add( 0, 21, 0, R.string.add_event_in_cal );

                    if ( bAddFlag )
                    {
                        menu.add( 0, 27, 0, R.string.menu_send_sms );
                    }

                    // Send contact is offered only when open contact (24) was added above, which
                    // for call log rows means the row has a name; item 24 must be added before
                    // this check.
                    if ( menu.findItem( 24 ) != null )
                        menu.add( 0, 29, 0, R.string.msg_send_contact );
                    if ( bAddFlag )
                    {
                        menu.add( 0, 30, 0, R.string.copy_to_clipboard );
                        menu.add( 0, 23, 0, R.string.menu_edt_before_call );
                    }
                    menu.add( 0, 25, 0, R.string.menu_remove_from_call_log );
                    menu.add( 0, 26, 0, R.string.menu_remove_persons_calls );
                    if ( bSDflag )
                        menu.add( 0, 20, 0, R.string.menu_speeddial );
                    break;
                }
        }

        // Add generic menu
        menu.add( 0, 32, 0, R.string.pref_dtmf_play );
        // Viber and Skype items appear only when those apps are installed.
        if ( Utils.isViberInstalled( mContext ) )
            menu.add( 0, 36, 0, R.string.menu_call_viber );

        if ( Utils.isSkypeInstalled( mContext ) )
            menu.add( 0, 38, 0, R.string.menu_skype_out );
        // Removing from frequents is offered for every mode 30 row but only for unstarred mode 35
        // rows.
        if ( ( ( 35 == mode ) && ( false == isStarred( cursor, mode ) ) )
                || ( 30 == mode ) )
        {
            menu.add( 0, 34, 0, R.string.pref_remove_from_freq );
            menu.add( 0, 35, 0, R.string.pref_remove_all_from_freq );
        }
    }

    /**
     * The name column depends on the alternative sort order: modes 40 and 41 use 10 or 6, all
     * other modes 8 or 1.
     */
    private int getSummaryDisplayNameColumnIndex( int mode )
    {
        switch ( mode )
        {
            case 40:
            case 41:
                return mPrefs.isSortOrderAlternative() ? 10 : 6;
            default:
                return mPrefs.isSortOrderAlternative() ? 8 : 1;
        }
    }

    @Override
    public boolean onContextItemSelected( android.view.MenuItem item )
    {
        // Ids 41, 39 and 40 come from the dial button's menu, which has no adapter position and
        // acts on the typed text, so they are handled before the loading check and before menuInfo
        // is cast.
        if ( 41 == item.getItemId() )
        {
            ContactsUtils.initiateSms( mContext, dialText.getText().toString() );
            return true;
        }
        if ( 39 == item.getItemId() )
        {
            Utils.callViaSkype( mContext, dialText.getText().toString() );
            return true;
        }
        if ( 40 == item.getItemId() )
        {
            // An empty or missing prefix only shows a toast. Otherwise the prefix goes in front of
            // the typed text, for example prefix "8" and text "7012" give "87012".
            final String prefixStr = sp.getString( "phone_prefix_str_pref", "" );
            if ( !TextUtils.isEmpty( prefixStr ) )
            {
                Editable edt = dialText.getEditableText();
                // get old edt
                String oldTxt = edt.toString();
                // clear field
                edt.clear();
                // prepend prefix to old text
                edt.append( prefixStr ).append( oldTxt );
                // resize text to fit
                dialText.resizeText();
            }
            else
            {
                Toast.makeText( mContext, "Dial prefix not found", Toast.LENGTH_SHORT ).show();
            }
            return true;
        }

        // While the adapter is loading, list positions cannot be trusted, so list items are left
        // unhandled.
        if ( mAdapter.isLoading() )
            return false;

        // Get cursor from current list item
        try
        {

            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

            // get cursor for selected list item
            final Cursor cursor = (Cursor)mList.getAdapter().getItem( info.position );
            int mode = getMode( info.position );

            switch ( item.getItemId() )
            {
                // Unlike the other items, errors here are caught locally and the item still counts
                // as handled.
                case 36: // call via Viber
                    try
                    {
                        callOrSmsContact( cursor, info.position, false, false, true, false, false, false );
                    }
                    catch ( Exception ex )
                    {
                        Debug.err( "Error in ContextMenuCallViaViber.", ex );
                    }
                    return true;
                case 38: // call via Skype
                    callOrSmsContact( cursor, info.position, false, false, false, false, true, false );
                    break;
                case 24: // open contact
                    long personId;

                    // Get person ID
                    if ( getMode( info.position ) == 50 )
                    {
                        String contactNumber = cursor.getString( 1 );
                        personId = ContactsUtils.getPersonIdByPhoneNumber( this.getContentResolver(), contactNumber );
                    }
                    else
                    {
                        personId = cursor.getLong( getContactIdColumnIndex( getMode( info.position ) ) );
                    }
                    // Launch contact details activity
                    mItemClicked = true;
                    Intent intent = new Intent( Intent.ACTION_VIEW,
                            ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, personId ) );
                    startActivity( intent );
                    break;
                case 31: // call details
                    // Launch call details activity
                    mItemClicked = true;
                    Intent intentLog = new Intent( mContext, CallDetailActivity.class );
                    intentLog.putExtra( "contactName", cursor.getString( 5 ) );
                    intentLog.putExtra( "contactNumber", cursor.getString( 1 ) );
                    startActivity( intentLog );
                    break;

                case 20: // speed dial
                    final Intent intentSpeedDial = new Intent( mContext, SpeedDialSetActivity.class );
                    long contactId = 0;
                    if ( mode == 50 )
                    {
                        String contactNumber = cursor.getString( 1 );
                        contactId = ContactsUtils.getPersonIdByPhoneNumber( this.getContentResolver(), contactNumber );
                    }
                    else
                    {
                        int idxContactID = getContactIdColumnIndex( mode );
                        // For modes without a contact id column, contactId stays 0 and the check
                        // below skips the speed dial screen.
                        if ( idxContactID != -1 )
                            contactId = cursor.getLong( getContactIdColumnIndex( mode ) );
                    }
                    // Launch speed dial setup
                    if ( contactId > 0 )
                    {
                        intentSpeedDial.putExtra( "contactName", cursor.getString( getNameColumnIndex( mode ) ) );
                        intentSpeedDial.putExtra( "contactID", contactId );
                        startActivity( intentSpeedDial );
                    }
                    break;
                case 21: // calendar event
                    String numberStr = new String(), name = new String(), place = new String();

                    if ( cursor.isNull( getNameColumnIndex( mode ) ) )
                    {
                        if ( ( mode == 50 ) )
                        {
                            if ( cursor.isNull( getNumberColumnIndex( mode ) ) )
                                numberStr = new String();
                            else
                                numberStr = cursor.getString( getNumberColumnIndex( mode ) );
                        }
                    }
                    else
                    {
                        name = cursor.getString( getNameColumnIndex( getMode( cursor ) ) );

                        if ( ( mode == 50 ) )
                        {
                            if ( cursor.isNull( getNumberColumnIndex( mode ) ) )
                                numberStr = new String();
                            else
                                numberStr = cursor.getString( getNumberColumnIndex( mode ) );
                        }
                        else
                        {
                            // Outside the call log, the number is looked up by contact name and
                            // the place by contact id.
                            numberStr = ContactsUtils.getPrimaryNumberByContactName( getContentResolver(), name );
                            place = ContactsUtils.getFirstAddressByContactID( getContentResolver(),
                                    cursor.getLong( getContactIdColumnIndex( mode ) ) );

                        }
                    }
                    // The stored text is a format pattern for the contact name, for example
                    // "Meeting with %s" gives "Meeting with " plus the name. If formatting throws,
                    // the name is appended after a space instead; a pattern with no specifier
                    // drops the name.
                    String event_with = sp.getString( "event_with_str_pref", getString( R.string.event_with ) );
                    try
                    {
                        event_with = String.format( event_with, name );
                    }
                    catch ( Exception ex )
                    {
                        event_with = event_with + " " + name;
                    }
                    Intent eventIntent = new Intent( Intent.ACTION_EDIT );
                    eventIntent.setType( "vnd.android.cursor.item/event" );
                    eventIntent.putExtra( "title", event_with );
                    eventIntent.putExtra( "description", numberStr );
                    eventIntent.putExtra( "eventLocation", place );
                    // The event starts one hour from now (3,600,000 ms) and ends two hours from
                    // now (7,200,000 ms), so it lasts one hour; the two clock reads may differ by
                    // a few ms.
                    eventIntent.putExtra( "beginTime",
                            System.currentTimeMillis() + 60 * 60 * 1000 );
                    eventIntent.putExtra( "endTime",
                            System.currentTimeMillis() + 2 * 60 * 60 * 1000 );
                    eventIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( eventIntent );
                    break;
                case 29: // send contact as text
                    int idxContactID = getContactIdColumnIndex( getMode( info.position ) );
                    long sendContactId;

                    // An index of -1 means this mode has no contact id column, so the contact is
                    // found by the number in column 1.
                    if ( idxContactID == -1 )
                    {
                        String contactNumber = cursor.getString( 1 );
                        sendContactId = ContactsUtils.getPersonIdByPhoneNumber( this.getContentResolver(),
                                contactNumber );
                    }
                    else
                    {
                        sendContactId = cursor.getLong( idxContactID );
                    }

                    final Intent intentSend = new Intent( android.content.Intent.ACTION_SEND );
                    intentSend.setType( "text/plain" );
                    intentSend.putExtra( android.content.Intent.EXTRA_TEXT,
                            ContactsUtils.getContactInfo( mContext, cursor.getString( getNameColumnIndex( getMode( info.position ) ) ),
                                    sendContactId ) );
                    intentSend.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( intentSend );
                    break;

                case 30: // copy to clipboard
                    // Modes 50, 40 and 41 copy the row's own number; an empty number leaves the
                    // clipboard unchanged. Other modes copy through callOrSmsContact.
                    if ( ( getMode( info.position ) == 50 )
                            || ( getMode( info.position ) == 40 )
                            || ( getMode( info.position ) == 41 ) )
                    {
                        try
                        {
                            String number = cursor.getString( getNumberColumnIndex( ( getMode( info.position ) ) ) );

                            if ( !TextUtils.isEmpty( number ) )
                                mClipboard.setText( number );
                        }
                        catch ( Exception ex )
                        {
                            Debug.err( "error in ContextMenuCopyToClipboard. ", ex );
                        }
                    }
                    else
                    {
                        callOrSmsContact( cursor, info.position, false, false, false, true, false, false );
                    }
                    break;
                case 27: // send SMS
                    // Only modes 50 and 40 text the row's number directly; mode 41 and the rest go
                    // through callOrSmsContact.
                    if ( ( getMode( info.position ) == 50 )
                            || ( getMode( info.position ) == 40 ) )
                    {
                        try
                        {
                            String number = cursor.getString( getNumberColumnIndex( ( getMode( info.position ) ) ) );

                            if ( !TextUtils.isEmpty( number ) )
                            {
                                Intent sndMsg = new Intent( Intent.ACTION_SENDTO, Uri.fromParts( "sms", number, null ) );
                                sndMsg.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                startActivity( sndMsg );
                            }
                        }
                        catch ( Exception ex )
                        {
                            Debug.err( "error in ContextMenuSMS. ", ex );
                        }
                    }
                    else
                    {
                        callOrSmsContact( cursor, info.position, true, false, false, false, false, false );
                    }
                    break;
                case 28: // share vCard
                    final String lookupKey = cursor.getString( getLookupColumnIndex( getMode( info.position ) ) );
                    final Uri contactUri = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey );
                    final Intent shareIntent = new Intent( Intent.ACTION_SEND );
                    shareIntent.setType( "text/x-vcard" );
                    shareIntent.putExtra( Intent.EXTRA_STREAM, contactUri );
                    final CharSequence chooseTitle = getText( R.string.share_via );
                    final Intent chooseIntent = Intent.createChooser( shareIntent, chooseTitle );

                    try
                    {
                        startActivity( chooseIntent );
                    }
                    catch ( ActivityNotFoundException ex )
                    {
                        Toast.makeText( this, R.string.share_error, Toast.LENGTH_SHORT ).show();
                    }
                    break;
                case 32: // play DTMF
                    if ( ( getMode( info.position ) == 50 )
                            || ( getMode( info.position ) == 40 ) )
                    {
                        String phoneNumber = cursor.getString( getNumberColumnIndex( getMode( info.position ) ) );
                        // The "-1" and "-2" markers are not played as tones.
                        if ( !"-2".equals( phoneNumber ) && !"-1".equals( phoneNumber ) )
                        {
                            playDTMF( phoneNumber );
                        }
                    }
                    else
                    {
                        callOrSmsContact( cursor, info.position, false, true, false, false, false, false );
                    }
                    break;

                case 37: // web search for number
                {
                    String full_string = sp.getString( "web_search_number_pref", "http://google.com/#hl=en&q=" );
                    if ( !full_string.startsWith( "https://" ) && !full_string.startsWith( "http://" ) )
                    {
                        full_string = "http://" + full_string;
                    }
                    full_string = full_string + cursor.getString( 1 );
                    Intent myIntent = new Intent( android.content.Intent.ACTION_VIEW );
                    myIntent.setData( Uri.parse( full_string ) );
                    startActivity( myIntent );
                    break;
                }

                case 23:
                    // Send data to edit text to edit before call
                    String phoneNumberEd = cursor.getString( 1 );
                    // Opens the system dialer with the number filled in instead of placing the
                    // call; an empty number does nothing.
                    if ( !TextUtils.isEmpty( phoneNumberEd ) )
                    {
                        Uri number1 = Uri.fromParts( "tel", phoneNumberEd, null );
                        Intent dialIntent;
                        dialIntent = new Intent( Intent.ACTION_DIAL, number1 );
                        startActivity( dialIntent );

                    }
                    break;
                case 25: // remove call from call log
                {
                    // Column 0 is the call's _id; the list is requeried so the removed row
                    // disappears.
                    final long callID = cursor.getLong( 0 );
                    this.getContentResolver().delete( CallLog.Calls.CONTENT_URI, "_id=?",
                            new String[] { String.valueOf( callID ) } );
                    startQuery();
                    break;
                }
                case 26: // remove all calls of this number
                {
                    final String number = cursor.getString( 1 );
                    new AlertDialog.Builder( this )
                            .setTitle( R.string.msg_confirmation )
                            .setMessage( R.string.menu_remove_persons_calls )
                            .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int whichButton )
                                {
                                    // Unnamed rows whose number is the "-1" or "-2" marker delete
                                    // only unnamed rows with that marker; any other row deletes
                                    // every call with the number, whatever its name.
                                    if ( ( cursor.isNull( 5 ) )
                                            && ( ( "-1".equals( number ) || ( "-2".equals( number ) ) ) ) )
                                    {
                                        int cnt = getContentResolver().delete( CallLog.Calls.CONTENT_URI,
                                                                              "name is null AND number=?",
                                                                              new String[] { number } );

                                        Toast.makeText( mContext, cnt + " row(s) deleted.", Toast.LENGTH_SHORT ).show();
                                    }
                                    else
                                    {
                                        int cnt = getContentResolver().delete( CallLog.Calls.CONTENT_URI, "number=?",
                                                                              new String[] { number } );
                                        Toast.makeText( mContext, cnt + " row(s) deleted.", Toast.LENGTH_SHORT ).show();
                                    }
                                    startQuery();
                                }
                            } ).setNegativeButton( android.R.string.cancel,
                                                   null ).show();
                    break;
                }
                case 33: // toggle favorite
                {
                    // Flips STARRED between 0 and 1 on the contact behind this position.
                    final boolean isStarred = isStarred( cursor, mode );
                    int new_value = isStarred ? 0 : 1;
                    final ContentValues values = new ContentValues( 1 );
                    values.put( ContactsContract.Contacts.STARRED, new_value );
                    getContentResolver().update( getContactUri( info.position ), values, null, null );
                    break;
                }
                case 35: // clear frequents list

                    new AlertDialog.Builder( this )
                            .setTitle( R.string.msg_confirmation )
                            .setMessage( R.string.msg_clear_freq_list )
                            .setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int whichButton )
                                {
                                    deleteFrequentlyList();
                                    startQuery();
                                }
                            } ).setNegativeButton( R.string.No,
                                                   null ).show();
                    break;
                case 22: // add number to contacts

                    ContactsUtils.createAddContact( mContext, cursor.getString( 1 ) );
                    break;
                case 34: // remove from frequents
                    // Sets TIMES_CONTACTED to 0 for this one contact id only.
                    long contactID = cursor.getLong( getContactIdColumnIndex( mode ) );
                    final ContentValues updateValues = new ContentValues( 1 );
                    updateValues.put( ContactsContract.Contacts.TIMES_CONTACTED, 0 );
                    getContentResolver().update( ContactsContract.Contacts.CONTENT_URI, updateValues, "_id=?",
                            new String[] { String.valueOf( contactID ) } );
                    break;

                // Ids not listed here go to the base class.
                default:
                    return super.onContextItemSelected( item );
            }
        }
        catch ( Exception ex )
        {
            Debug.err( "Exception while onContextItemSelected().", ex );
            return false;
        }
        return true;
    }
}
