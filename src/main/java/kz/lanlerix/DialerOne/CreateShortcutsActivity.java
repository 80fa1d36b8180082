/*
 * Answers the launcher's create-shortcut request. The activity alias that was launched decides
 * which screen the shortcut opens and its label. The call log, starred and all-contacts shortcuts
 * open DialerActivity with a mode value under SHORTCUT_ACTION_KEY, and the speed-dial one opens
 * SpeedDialListActivity. The result intent carries the target intent, the name and the app icon,
 * and the activity finishes at once.
 */
package kz.lanlerix.DialerOne;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kz.lanlerix.DialerOne.speeddial.SpeedDialListActivity;

public class CreateShortcutsActivity extends Activity {
	
    /**
     * Extra key under which the shortcut intent carries DialerActivity's mode value.
     */
    public static final String SHORTCUT_ACTION_KEY="shortcutActionMode";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent incomingIntent = getIntent();
        String action = incomingIntent.getAction();
        String className;       
        
        // The class name is compared exactly against the alias names below. Any other name yields
        // an all-contacts shortcut.
        className=incomingIntent.getComponent().getClassName();
        Intent intentLauncher = new Intent();
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            String name;

        	if (className.equals("alias.CallLogShortcut")) {
        		shortcutIntent.setClass(getApplicationContext(), DialerActivity.class);
        		// The mode values are passed unchanged to DialerActivity; the speed dial
        		// shortcut carries no value.
        		shortcutIntent.putExtra(SHORTCUT_ACTION_KEY, DialerActivity.MODE_CALL_LOG);
        		name = getString(R.string.menu_call_log);
            } else if (className.equals("alias.StarredShortcut")) {
            	shortcutIntent.setClass(getApplicationContext(), DialerActivity.class);
                shortcutIntent.putExtra(SHORTCUT_ACTION_KEY, DialerActivity.MODE_STARRED);
                name = getString(R.string.menu_favs);
            } else if(className.equals("alias.SpeedDialShortcut")) {
            	shortcutIntent.setClass(getApplicationContext(), SpeedDialListActivity.class);
            	name = getString(R.string.menu_speeddial);
            } else{
            	shortcutIntent.setClass(getApplicationContext(), DialerActivity.class);
                shortcutIntent.putExtra(SHORTCUT_ACTION_KEY, DialerActivity.MODE_NAME);
            	name = getString(R.string.menu_all_contacts);
            }            

            // CLEAR_TOP makes the shortcut clear any activities above the target if it is already
            // in the task.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intentLauncher.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            CreateShortcutsActivity.this,
                            R.drawable.icon));
            intentLauncher.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intentLauncher.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);            
            // The launcher reads the icon, name and intent from this result to create the
            // shortcut.
            setResult(RESULT_OK, intentLauncher);            
            finish();
        }
    }
}
