/*
 * Bundles the resource ids and color values that make up one visual theme, and holds five preset
 * instances that ThemeConfig picks from by preference name. Fields are public and mutable:
 * ThemeConfig overwrites the chosen preset's font and highlight colors in place, so these static
 * presets carry user overrides. Some fields hold Android resource ids and others hold ARGB color
 * ints; the constructor takes all eighteen values by position, so argument order must match its
 * parameter list.
 */
package kz.lanlerix.DialerOne.theme;

import android.graphics.Color;

import kz.lanlerix.DialerOne.R;

public class BaseTheme {
	/**
	 * Hex color strings in #RRGGBB form, as accepted by Color.parseColor.
	 */
	public static final String HOLO_BLUE_LIGHT_COLOR  =  "#33B5E5";
	public static final String HOLO_BLUE_DARK_COLOR   =  "#0099CC";
	public static final String HOLO_BLUE_BRIGHT_COLOR =  "#00DDFF";
	
	/**
	 * Dark preset with separate text-field, delete and action drawables for the dial bar, and
	 * graphite keyboard and menu-drawer backgrounds over a black list background.
	 */
	static final BaseTheme FroyoTheme = 
			new BaseTheme(
					R.style.Theme_Sherlock, 
					R.drawable.btn_dial, 
					R.drawable.btn_dial_textfield, 
					R.drawable.btn_dial_delete,
					R.drawable.btn_dial_action_dial, 
					R.drawable.person_white, 
					R.layout.list_separator_dark,
					R.drawable.list_selector_background, 
					R.color.graphite, 
					Color.WHITE, 
					Color.GRAY,
					Color.parseColor("#A8A8A8"), 
					Color.WHITE, 
					Color.WHITE,
					Color.LTGRAY,
					R.color.black,
					false, 
					R.color.graphite);

	/**
	 * The only preset ThemeConfig flags as light; it reuses one drawable for all four dial-button
	 * slots and uses a dark grey primary font color.
	 */
	static final BaseTheme LightTheme = 
			new BaseTheme(
					R.style.Theme_Sherlock_Light_DarkActionBar,
					R.drawable.btn_dial_light, 
					R.drawable.btn_dial_light, 
					R.drawable.btn_dial_light, 
					R.drawable.btn_dial_light, 
					R.drawable.person_blue, 
					R.layout.list_separator_light,
					R.drawable.list_selector_background_gr, 
					R.color.ltgray, 
					Color.parseColor("#333333"),
					Color.GRAY, 
					Color.LTGRAY, 
					Color.WHITE, 
					Color.WHITE, 
					Color.LTGRAY,
					R.color.transparent, 
					false, 
					R.color.white);

	/**
	 * Uses the transparent style together with transparent color resources for the keyboard, list
	 * and menu-drawer backgrounds.
	 */
	static final BaseTheme TransparentTheme = 
			new BaseTheme(
					R.style.Theme_TransparentSherlock,
					R.drawable.btn_dial_trans, 
					R.drawable.btn_dial_trans, 
					R.drawable.btn_dial_trans, 
					R.drawable.btn_dial_trans, 
					R.drawable.person_white, 
					R.layout.list_separator_dark,
					R.drawable.list_selector_background_gr, 
					R.color.transparent, 
					Color.WHITE,
					Color.GRAY, 
					Color.GRAY, 
					Color.WHITE, 
					Color.WHITE, 
					Color.LTGRAY,
					R.color.transparent, 
					false, 
					R.color.transparent);

	/**
	 * Fallback preset when the preference is missing or unrecognized; it and IcsTheme are the only
	 * presets with showUnderline set.
	 */
	static final BaseTheme ClassicTheme = 
			new BaseTheme(
					R.style.Theme_Classic, 
					R.drawable.btn_dial_gr,
					R.drawable.btn_dial_textfield_gr, 
					R.drawable.btn_dial_delete_gr,
					R.drawable.btn_dial_action_gr_dial, 
					R.drawable.person_white, 
					R.layout.list_separator_dark,
					R.drawable.list_selector_background_gr, 
					R.color.graphite, 
					Color.WHITE, 
					Color.GRAY, 
					Color.parseColor("#A8A8A8"), 
					Color.WHITE, 
					Color.WHITE, 
					Color.LTGRAY,
					R.color.graphite, 
					true, 
					R.color.graphite);

	/**
	 * Shares the Classic style but passes drawable resources, not color resources, for the
	 * keyboard, list and menu-drawer backgrounds, and uses the HOLO_BLUE_LIGHT_COLOR value for the
	 * keypad digits.
	 */
	static final BaseTheme IcsTheme = 
			new BaseTheme(
					R.style.Theme_Classic, 
					R.drawable.btn_dial_gr,
					R.drawable.btn_dial_gr, 
					R.drawable.btn_dial_gr,
					R.drawable.btn_dial_gr, 
					R.drawable.person_white, 
					R.layout.list_separator_dark,
					R.drawable.list_selector_background_gr, 
					R.drawable.dialpad_background, 
					Color.WHITE,
					Color.GRAY, 
					Color.parseColor("#A8A8A8"), 
					Color.WHITE, 
					Color.parseColor("#33B5E5"), 
					Color.LTGRAY,
					R.drawable.ics_bg, 
					true, 
					R.drawable.dialpad_background);

	/**
	 * Resource ids for the activity style and for the dial pad, dial bar, delete and call-action
	 * button drawables.
	 */
	public int styleId;
	public int dialpadResID;
	public int dialbarResID;
	public int dialdelResID;
	public int dialactionResID;
	
	/**
	 * Drawable resource id for a person icon in every preset.
	 */
	public int photoResID;
	
	public int listSeparatorResID;
	public int listSelectorResID;
	/**
	 * keyboardResID, listBackground and menuDrawerBackground hold a color resource id in most
	 * presets but a drawable resource id in IcsTheme, so they are not always color resources.
	 */
	public int keyboardResID;

	/**
	 * Color values as ARGB ints, not resource ids; ThemeConfig may replace all six from
	 * preferences.
	 */
	public int fontColor1;
	public int fontColor2;
	public int fontColorKeypad1;
	public int fontColorKeypad2;
	public int fontColorDigitsKeypad;
	public int highlightColor;
	
	public int listBackground;
	public boolean showUnderline;

	public int menuDrawerBackground;
	
	/**
	 * Stores every argument unchanged with no validation.
	 */
	public BaseTheme(int styleId,
			int dialpadResID, 
			int dialbarResID, 
			int dialdelResID,
			int dialactionResID,			
			int photoResID,
			int listSeparatorResID,
			int listSelectorResID,
			int keyboardResID, 
			int fontColor1, 
			int fontColor2,
			int fontColorKeypad1, 
			int fontColorKeypad2, 
			int fontColorDigitsKeypad, 
			int highlightColor, 
			int listBackground,
			boolean showUnderline,
			int menuDrawerBackground) {
		
		this.styleId                = styleId;        
		this.dialpadResID           = dialpadResID;
		this.dialbarResID           = dialbarResID;
		this.dialdelResID           = dialdelResID;
		this.dialactionResID        = dialactionResID;
		this.photoResID             = photoResID;
		
		this.listSeparatorResID     = listSeparatorResID;
		this.listSelectorResID      = listSelectorResID;
		this.keyboardResID          = keyboardResID;
		
		this.fontColor1             = fontColor1;
		this.fontColor2             = fontColor2;
		this.fontColorKeypad1       = fontColorKeypad1;
		
		this.fontColorKeypad2       = fontColorKeypad2;
		this.fontColorDigitsKeypad  = fontColorDigitsKeypad;
		this.highlightColor         = highlightColor;
		
		this.listBackground         = listBackground;
		this.showUnderline          = showUnderline;
		this.menuDrawerBackground   = menuDrawerBackground;
	}
	
}
