package kz.lanlerix.DialerOne;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.Debug;

public class About extends BaseActivity {
	
	/**
	 * Shown in the version dialog, where the email auto-link mask turns it into a tappable mail
	 * link.
	 */
	public static final String MY_EMAIL = "developer@mail.example";
	/**
	 * Preference key under which whats_new stores the version name that was current when its
	 * dialog was last built.
	 */
	public static final String SHOW_WHATS_NEW_DIALOG = "show_whatsnew_dialog_prefs";
	private static final String copyright = "Copyright \u00A9 2010-2013 Dialer Developer";
	private static final String rights = "All rights reserved";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the views inflate
		// with the default theme.
		setTheme(getThemeConfig().currentTheme.styleId);
        super.onCreate(savedInstanceState);    
       	// The window is made full screen only when the user preference asks for it.
       	if(Prefs.getInstance(getApplicationContext()).isFullScreen()){
       		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		   WindowManager.LayoutParams.FLAG_FULLSCREEN );
       	} 
        setContentView(R.layout.about);  
        
        ((WebView)findViewById(R.id.wvHelp)).loadUrl("file:///android_asset/help.html"); 
        findViewById(R.id.btnAbout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 				
		     	aboutShow();
			}
		});
        findViewById(R.id.btnWhatsNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 				
				// A new dialog is built on each tap, and each build also rewrites the stored
				// version key.
				whats_new(About.this, getThemeConfig()).show();
			}
		});    
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void aboutShow(){
		// Two-line text such as the app name, then "v1.2" when versionName is "1.2". It reads "v?"
		// if the package lookup failed.
		String msg = new StringBuilder(getString(R.string.app_name)).append( 
				"\nv" + getAppVersion(getApplicationContext())).toString(); 
		
		TextView tvApp = new TextView(this);
		tvApp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// The text is forced to white only on API levels below 11 with a light theme. Otherwise
		// the theme's default text colour applies.
		if (Constants.SDK_VERSION<11) {	
			if (getThemeConfig().isLightTheme()) {
				tvApp.setTextColor(Color.WHITE);
			}		
		}
		tvApp.setText(msg);
		
		TextView tvEmail = new TextView(this);
        tvEmail.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        tvEmail.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvEmail.setText(MY_EMAIL);
        
        TextView tvCopyright = new TextView(this);
        tvCopyright.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvCopyright.setTextColor(Color.GRAY);
        // Gray, padded notice placed between the title text and the email. Its text is a fixed
        // literal.
        tvCopyright.setText("\u7248\u6743\u6240\u6709 \u00a9 2010-2013 Dialer Developer\n\u4fdd\u7559\u6240\u6709\u6743\u5229"); 
        tvCopyright.setPadding(5, 5, 5, 5); 
                     
        // Vertical, centred column holding the app text, notice and email in that order. It is
        // wrapped in a ScrollView so the content can scroll when the dialog is short.
        LinearLayout viewGroup = new LinearLayout(this);
        viewGroup.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        viewGroup.setPadding(0, 5, 0, 5);        
        viewGroup.addView(tvApp, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        viewGroup.addView(tvCopyright, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        viewGroup.addView(tvEmail, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));        
        
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        viewGroup.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        
        ScrollView viewScroll = new ScrollView(this);
        viewScroll.addView(viewGroup);

        // The positive button only dismisses the dialog. No result is passed back.
        Dialog d = new AlertDialog.Builder(this)
        .setTitle(R.string.pref_version)
        .setIcon(getResources().getDrawable(R.drawable.icon))              
        .setView(viewScroll)
        .setPositiveButton(R.string.Ok, new AlertDialog.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
             }      
        })      
        .create();
        d.show();
	}
	
    /**
     * Reads versionName for this package from PackageManager. If the lookup throws
     * NameNotFoundException, the error is logged through Debug and "?" is returned instead of
     * throwing.
     */
    public static String getAppVersion(Context context) {
    	String v = "?";
    	try {
			PackageInfo packageInfo = context.getPackageManager()
			    .getPackageInfo(context.getPackageName(), 0);
			v = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.err("Exception in getAppVersion.", e);
		} 
        return v;
    }
    
    /**
     * Returns a dialog that is built but not shown, so the caller must call show(). Before
     * building it, the current version name is written to the preferences file with a synchronous
     * commit. Views are inflated through a ContextThemeWrapper, so the dialog takes the app theme
     * whatever the caller's theme is. An IOException while reading or closing the asset reaches
     * the caller as an unchecked RuntimeException.
     */
    public static Dialog whats_new(final Context context, final ThemeConfig themeConfig) { 
    	// Same file name that DialerApp.getSharedPreferences opens, so the key lands in the app's
    	// shared preference file.
    	SharedPreferences.Editor editor = context.getSharedPreferences("kz.lanlerix.DialerOne_preferences", Context.MODE_PRIVATE).edit(); 
    	editor.putString(SHOW_WHATS_NEW_DIALOG, About.getAppVersion(context));
    	editor.commit();     
	       
        ContextThemeWrapper ctx=new ContextThemeWrapper(context, themeConfig.currentTheme.styleId); 
        ScrollView layout = (ScrollView)View.inflate(ctx,
                                                R.layout.whats_new,
                                                null);         
        TextView tvNew = (TextView)layout.findViewById(R.id.tvWhatsNew);
        InputStream is = null;
        try {
			is = context.getAssets().open("whats_new.txt");
			// The buffer is sized by available(), filled by a single read, and decoded with the
			// platform default charset.
			int size = is.available();	    
			byte[] buffer = new byte[size];
			is.read(buffer);
			String text = new String(buffer);
			tvNew.setText(text);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The stream is closed on both the success and the failure path.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					 throw new RuntimeException(e);
				}
			}
		}		
		// Same rule as in aboutShow: the text is forced to white only below API 11 with a light
		// theme.
		if (Constants.SDK_VERSION<11) {	
			if (themeConfig.isLightTheme()) {
				tvNew.setTextColor(Color.WHITE);
			}		
		}
		
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.whats_new)
                .setView(layout)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                         dialog.dismiss();
                     }      
                })       
                .create();
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The app's language setting is reapplied after every configuration change.
		DialerPreference.updateConfigLang(getApplicationContext());
	}

}
