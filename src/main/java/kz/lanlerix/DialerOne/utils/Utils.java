/*
 * Static helpers for merging string arrays, replacing empty strings with a default, checking
 * whether Viber or Skype can be used, starting calls through either app, and converting dip to
 * pixels. The two call helpers start the activity in a new task and show a short toast when no
 * activity handles the intent, so callers don't need to catch anything.
 */
package kz.lanlerix.DialerOne.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.List;

/**
 * Class holds generic utility functions.
 */
public final class Utils {

    /**
     * The result keeps the order, all of a followed by all of b; for example {"x"} and {"y","z"}
     * give {"x","y","z"}.
     */
    public static String[] combine(String[] a, String[] b) {
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static String nvl(String str, String ifnull) {
        // Returns ifnull for null, for the empty string and for the literal text "null", so a
        // value stored as that text also counts as missing.
        return TextUtils.isEmpty(str) || "null".equals(str) ? ifnull : str;
    }

    public static boolean isViberInstalled(Context context) {
        boolean flag = true;
        try {

            PackageManager pm = context.getPackageManager();
            // Only whether this lookup succeeds matters: the returned info is discarded, and an
            // absent package throws NameNotFoundException, which clears the flag.
            pm.getApplicationInfo("com.viber.voip", 0);
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
        }

        return flag;
    }

    public static boolean isSkypeInstalled(Context context) {
        Intent filterSkypeIntent = new Intent(Intent.ACTION_VIEW);
        // Asks which activities would open a skype URI with a sample number, so the result depends
        // on a resolvable handler rather than on a package name.
        filterSkypeIntent.setData(Uri.parse("skype:+100500"));
        List<ResolveInfo> rList = context.getPackageManager().queryIntentActivities(filterSkypeIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        return rList.size() > 0;
    }

    public static void callViaViber(Context context, String number, long contactID) {
        Intent viberIntent = new Intent("com.viber.voip.action.CALL");
        viberIntent.setData(Uri.fromParts("tel", number, null));
        viberIntent.putExtra("contact_id", contactID);
        // NEW_TASK lets this start from a context that is not an activity.
        viberIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(viberIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Viber not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void callViaSkype(Context context, String number) {
        Intent sky = new Intent(Intent.ACTION_VIEW);
        sky.setData(Uri.parse("skype:" + number));
        sky.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            context.startActivity(sky);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Skype not installed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The argument is in dip. At density 2.0, 10 gives 20, and the cast truncates
     * any fraction.
     */
    public static int convertDipToPix(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, context.getResources().getDisplayMetrics());
    }

}
