package kz.lanlerix.DialerOne;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The dial pad screen. Keypad labels follow the selected display language, and the class handles
 * list item clicks, context menus, clicks, long clicks and key events.
 */
public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    // The current language of the app must be used to determine the appropriate T9 characters
    private String[] currentT9;
    /**
     * The labels drawn under the digits, from key 1 at index 0 to key 0 at index 9. Null means the
     * keypad shows digits only.
     */
    private String[] currentVisibleT9;
    private String mDisplayLangCurrentSelection;
    private boolean mIsKorean;
    /**
     * Set only in setCurrentT9. When true, setupTextOnKeypadButtons draws the letter labels at
     * reduced size.
     */
    private boolean mIsArabic;
    private Resources res;
    private Context mContext;

    /**
     * Fills each keypad button with the letters for the current language, or centers the digit
     * alone when there are none. It reads currentVisibleT9 and mIsArabic, so setCurrentT9 must
     * have run first.
     */
    private void setupTextOnKeypadButtons() {
        TextView oneView = (TextView) findViewById(R.id.onePrimary);
        TextView twoView = (TextView) findViewById(R.id.twoPrimary);
        TextView threeView = (TextView) findViewById(R.id.threePrimary);
        TextView fourView = (TextView) findViewById(R.id.fourPrimary);
        TextView fiveView = (TextView) findViewById(R.id.fivePrimary);
        TextView sixView = (TextView) findViewById(R.id.sixPrimary);
        TextView sevenView = (TextView) findViewById(R.id.sevenPrimary);
        TextView eightView = (TextView) findViewById(R.id.eightPrimary);
        TextView nineView = (TextView) findViewById(R.id.ninePrimary);
        TextView zeroView = (TextView) findViewById(R.id.zeroPrimary);
        TextView oneT9 = (TextView) findViewById(R.id.oneSecondary);
        TextView twoT9 = (TextView) findViewById(R.id.twoSecondary);
        TextView threeT9 = (TextView) findViewById(R.id.threeSecondary);
        TextView fourT9 = (TextView) findViewById(R.id.fourSecondary);
        TextView fiveT9 = (TextView) findViewById(R.id.fiveSecondary);
        TextView sixT9 = (TextView) findViewById(R.id.sixSecondary);
        TextView sevenT9 = (TextView) findViewById(R.id.sevenSecondary);
        TextView eightT9 = (TextView) findViewById(R.id.eightSecondary);
        TextView nineT9 = (TextView) findViewById(R.id.nineSecondary);
        TextView zeroT9 = (TextView) findViewById(R.id.zeroSecondary);

        int primaryButtonStyle;
        int secondaryButtonVisibility;
        // A non-null currentVisibleT9 needs at least ten entries. Index 0 is key 1 through index 8
        // for key 9, and index 9 is key 0.
        if (currentVisibleT9 != null) {
            primaryButtonStyle = R.style.text_style_dialer_button_primary_alphabet;
            secondaryButtonVisibility = View.VISIBLE;
            oneT9.setText(currentVisibleT9[0]);
            twoT9.setText(currentVisibleT9[1]);
            threeT9.setText(currentVisibleT9[2]);
            fourT9.setText(currentVisibleT9[3]);
            fiveT9.setText(currentVisibleT9[4]);
            sixT9.setText(currentVisibleT9[5]);
            sevenT9.setText(currentVisibleT9[6]);
            eightT9.setText(currentVisibleT9[7]);
            nineT9.setText(currentVisibleT9[8]);
            zeroT9.setText(currentVisibleT9[9]);

            // The LayoutParams are taken from the views and changed in place, so rules from an
            // earlier call persist. Each branch must clear the rules the other branch sets. Here
            // the digit leaves the center and is pinned to the top, above its letter row.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, oneT9.getId());
            oneView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) twoView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, twoT9.getId());
            twoView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) threeView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, threeT9.getId());
            threeView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fourView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, fourT9.getId());
            fourView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fiveView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, fiveT9.getId());
            fiveView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sixView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, sixT9.getId());
            sixView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sevenView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, sevenT9.getId());
            sevenView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) eightView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, eightT9.getId());
            eightView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) nineView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, nineT9.getId());
            nineView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) zeroView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, zeroT9.getId());
            zeroView.setLayoutParams(params);
        } else {
            primaryButtonStyle = R.style.text_style_dialer_button_alphabet_alone;
            secondaryButtonVisibility = View.GONE;
            // Undoes the top and above rules of the lettered layout and centers the digit alone.
            // Passing 0 as the rule subject removes that rule.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            oneView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) twoView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            twoView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) threeView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            threeView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fourView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            fourView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fiveView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            fiveView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sixView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            sixView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sevenView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            sevenView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) eightView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            eightView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) nineView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            nineView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) zeroView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            zeroView.setLayoutParams(params);
        }

        // Applied after the layout branch in both cases. The primary style differs between a digit
        // above letters and a digit standing alone.
        oneView.setTextAppearance(mContext, primaryButtonStyle);
        twoView.setTextAppearance(mContext, primaryButtonStyle);
        threeView.setTextAppearance(mContext, primaryButtonStyle);
        fourView.setTextAppearance(mContext, primaryButtonStyle);
        fiveView.setTextAppearance(mContext, primaryButtonStyle);
        sixView.setTextAppearance(mContext, primaryButtonStyle);
        sevenView.setTextAppearance(mContext, primaryButtonStyle);
        eightView.setTextAppearance(mContext, primaryButtonStyle);
        nineView.setTextAppearance(mContext, primaryButtonStyle);
        zeroView.setTextAppearance(mContext, primaryButtonStyle);

        oneT9.setVisibility(secondaryButtonVisibility);
        twoT9.setVisibility(secondaryButtonVisibility);
        threeT9.setVisibility(secondaryButtonVisibility);
        fourT9.setVisibility(secondaryButtonVisibility);
        fiveT9.setVisibility(secondaryButtonVisibility);
        sixT9.setVisibility(secondaryButtonVisibility);
        sevenT9.setVisibility(secondaryButtonVisibility);
        eightT9.setVisibility(secondaryButtonVisibility);
        nineT9.setVisibility(secondaryButtonVisibility);
        zeroT9.setVisibility(secondaryButtonVisibility);
        // The zero key's digit view does the opposite of its letter view: it is hidden when
        // letters are shown and visible otherwise. Only one of the two appears on that key.
        zeroView.setVisibility(secondaryButtonVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);

        // Only Arabic and Persian set mIsArabic, and both keep currentVisibleT9 non-null, so the
        // indexing below is valid. A language that set this flag while clearing its visible labels
        // would throw NullPointerException here.
        if (mIsArabic) {
            RelativeSizeSpan styleDialpadNumArabic = new RelativeSizeSpan(0.7f);
            // The text is set again as SPANNABLE so that getText() returns a Spannable for the
            // casts below. Keys 1 and 0 are not rescaled.
            twoT9.setText(currentVisibleT9[1], TextView.BufferType.SPANNABLE);
            threeT9.setText(currentVisibleT9[2], TextView.BufferType.SPANNABLE);
            fourT9.setText(currentVisibleT9[3], TextView.BufferType.SPANNABLE);
            fiveT9.setText(currentVisibleT9[4], TextView.BufferType.SPANNABLE);
            sixT9.setText(currentVisibleT9[5], TextView.BufferType.SPANNABLE);
            sevenT9.setText(currentVisibleT9[6], TextView.BufferType.SPANNABLE);
            eightT9.setText(currentVisibleT9[7], TextView.BufferType.SPANNABLE);
            nineT9.setText(currentVisibleT9[8], TextView.BufferType.SPANNABLE);

            ((Spannable) twoT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) threeT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) fourT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[3].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) fiveT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) sixT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[5].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) sevenT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[6].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) eightT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[7].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) nineT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[8].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /*
     * Different languages such as Russian will need a set of
     * translated characters.
     */
    private void setCurrentT9() {
        // Both flags are reset first so that switching away from Korean, Arabic or Persian leaves
        // no stale flag set.
        mIsKorean = false;
        mIsArabic = false;
        // In every branch, currentT9 holds the characters matched per key (own letters, then
        // Latin), and currentVisibleT9 holds the labels drawn, or null for digits only. Putting
        // the literal first keeps a null selection from throwing.
        if ("Russian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.RU);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if("English".equals(mDisplayLangCurrentSelection)) {
            currentT9 = res.getStringArray(R.array.EN);
            currentVisibleT9 = null;
        }
        else if("German".equals(mDisplayLangCurrentSelection)){
            currentVisibleT9 = res.getStringArray(R.array.DE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            // The German array is loaded into currentVisibleT9 only to feed concat. Clearing it
            // afterwards means matching uses the German letters while the keypad shows digits
            // alone. The other branches that end by setting null follow the same pattern.
            currentVisibleT9 = null;
        }
        else if ("Hebrew".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.HE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Swedish".equals(mDisplayLangCurrentSelection) || "Finnish".equals(mDisplayLangCurrentSelection)) {//values are the same
            currentVisibleT9 = res.getStringArray(R.array.SWE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Czech".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.CZH);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Romanian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.ROM);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Polish".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.POL);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Greek".equals(mDisplayLangCurrentSelection)) {
            currentT9 = concat(res.getStringArray(R.array.GRE), res.getStringArray(R.array.EN));
            // Greek matches on GRE but displays GRE_DIS, so matching and labels come from
            // different arrays. Both need ten entries, one per key.
            currentVisibleT9 = res.getStringArray(R.array.GRE_DIS);
        }
        else if ("简体中文".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.SIMPL_CN);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("繁體中文".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.TRAD_CN);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("French".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.FR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Ukrainian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.UK);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Kazakh".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.KZ);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Korean".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.KO);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            mIsKorean = true;
        }
        else if ("Danish/Norwegian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.DA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Arabic".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.AR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            mIsArabic = true;
        }
        else if ("Bulgarian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.BG);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Persian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.FA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            mIsArabic = true;
        }
        else if ("Hungarian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.HU);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Turkish".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.TR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Croatian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.HR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Czecho-Slovak extended".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.CS);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Georgian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.KA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Spanish".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.ES);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Vietnamese".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.VI);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Portuguese".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.POR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Latvian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.LV);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Belarusian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.BE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Estonian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.EST);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("日本語".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.JA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            // As with Greek, JA feeds the matching table, then JA_VIS replaces it as the shown
            // labels.
            currentVisibleT9 = res.getStringArray(R.array.JA_VIS);
        }
        else {
            // Any unrecognised selection, including null, gets the English table with no letter
            // labels.
            currentT9 = res.getStringArray(R.array.EN);
            currentVisibleT9 = null;
        }
    }
    
    /**
     * Joins the two arrays key by key, so each key matches both the language's own letters and the
     * Latin ones. For example, {"xy","z"} with {"abc","def"} gives {"xyabc","zdef"}. The result
     * takes left's length, so right must be at least as long or the loop throws
     * ArrayIndexOutOfBoundsException. Extra entries in right are dropped, and neither array may be
     * null.
     */
    private static String[] concat(String[] left, String[] right) {
    	int len = left.length;
    	String[] result = new String[len];
    	for(int i = 0; i < len; i++) {
    		result[i] = left[i] + right[i];
    	}
    	return result;
    }

    /**
     * Places a call to voicemail.
     */
    private void callVoicemail() {
        // ACTION_CALL places the call directly instead of opening a dialer, which needs the
        // CALL_PHONE permission. The voicemail scheme with an empty number addresses the voicemail
        // box.
        Intent i = new Intent(Intent.ACTION_CALL,
                Uri.fromParts("voicemail", "", null));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException if nothing on the device handles the intent.
        startActivity(i);
    }
}
