/*
 * Checks T9 matching and highlighting in T9Utils, the Korean key mapping and SQL clauses in
 * KoreanT9Utils, and the contact accessor chosen for the running SDK. highlight runs highlightName
 * on a SpannableString with the EN key table and reads the spans back, each followed by |, so
 * every expected string lists the highlighted runs in order.
 */
package kz.lanlerix.DialerOne.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.lanlerix.DialerOne.accessor.ContactAbstractAccessor;
import kz.lanlerix.DialerOne.accessor.ContactAccessorSdk16;

@RunWith(RobolectricTestRunner.class)
public class T9UtilsTest {

	/**
	 * Letters for keys 1 to 9 and then 0, in keypad order: index 4, JKL, is key 5, so J is typed
	 * as 5.
	 */
	private static final String[] EN = { "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+" };

	/** The highlighted text: start..end of each span, in order. */
	private static String highlighted(Spannable s) {
		StringBuilder sb = new StringBuilder();
		for (BackgroundColorSpan span : s.getSpans(0, s.length(), BackgroundColorSpan.class)) {
			sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append('|');
		}
		return sb.toString();
	}

	private static String highlight(String name, String pattern, boolean number) {
		Spannable s = new SpannableString(name);
		T9Utils.highlightName(s, pattern, number, EN, 0xff33b5e5, false);
		return highlighted(s);
	}

	@Test
	public void t9PatternMatchesOnlyAtWordStarts() {
		// J, o and h sit on keys 5, 6 and 4, and S, m and i on 7, 6 and 4, so each pattern
		// highlights the start of one word.
		assertEquals("Joh|", highlight("John Smith", "564", false));
		assertEquals("Smi|", highlight("John Smith", "764", false));
		// "ohn" maps to 646, but only word starts are tried.
		assertEquals("", highlight("John Smith", "646", false));
		// No word of Ann Lee starts on key 9, so nextMatch gives -1; nextWord from 0 gives 4, the
		// index of L.
		assertEquals(-1, T9Utils.nextMatch(new SpannableString("Ann Lee"), 0, "9", EN, false));
		assertEquals(4, T9Utils.nextWord(new SpannableString("Ann Lee"), 0));
	}

	@Test
	public void starSeparatedPartsAreHighlightedInOrder() {
		// The * splits the pattern into parts matched in turn: 5 highlights the J of John, then 7
		// the S of Smith.
		assertEquals("J|S|", highlight("John Smith", "5*7", false));
	}

	@Test
	public void numberModeMatchesLiterallyAndStepsOverDashes() {
		// Digits match themselves and the dash is passed over yet stays inside the highlight, so
		// 5551 covers 555-1.
		assertEquals("555-1|", highlight("555-1234", "5551", true));
		assertEquals("", highlight("555-1234", "999", true));
		assertEquals("15551234567", T9Utils.normalizeNumber("+1 (555) 123-4567"));
	}

	@Test
	public void nameArgsMatchStartOfValueOrOfALaterWord() {
		assertArrayEquals(new String[] { "jo*", "*[ ]jo*" }, T9Utils.getNameSqlArgs("jo"));
	}

	@Test
	public void koreanSyllablesMapToKeysAndBuildRangeClauses() {
		assertEquals(1, KoreanT9Utils.findNumByCharKorean('\uAC00'));
		assertEquals(6, KoreanT9Utils.findNumByCharKorean('\uD30C'));
		assertEquals(0, KoreanT9Utils.findNumByCharKorean('A'));
		// Digit 1 admits two ranges for the first character of display_name, digit 2 adds a range
		// for its second character through SUBSTR, and the clause is appended after the prefix.
		String where = KoreanT9Utils.addKoreanWhere("base AND ", new StringBuilder("12"));
		assertEquals("base AND ((display_name >= '\uAC00' and display_name < '\uB098') OR "
				+ "(display_name >= '\uCE74' and display_name < '\uD0C0')) AND "
				+ "((SUBSTR(display_name,2,1) >= '\uB098' and SUBSTR(display_name,2,1) < '\uB2E4'))", where);
		assertEquals("", KoreanT9Utils.addKoreanWhere("base", new StringBuilder("*")));
	}

	@Test
	public void accessorForThisSdkLevelSortsBySortKeys() {
		ContactAbstractAccessor accessor = ContactAbstractAccessor.getInstance();
		assertEquals(ContactAccessorSdk16.class, accessor.getClass());
		// These are the sort columns that PhoneProviders' contacts view defines.
		assertEquals("sort_key", accessor.getSortOrder(false));
		assertEquals("sort_key_alt", accessor.getSortOrder(true));
	}
}
