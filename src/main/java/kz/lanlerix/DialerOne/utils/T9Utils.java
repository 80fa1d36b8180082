package kz.lanlerix.DialerOne.utils;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;

/**
 * Class that holds various T9 search variables / logic that are used by both the call log and
 * contacts activities
 */
public final class T9Utils {
    // Values used for call log type
    public static final String LOG_TYPE_FIELD = "logtype";
    /**
     * Type 3 is CallLog.Calls.MISSED_TYPE, and new=1 keeps only calls not yet acknowledged.
     */
    public static final String CLAUSE_MISSED_CALLS = "type=3 AND new=1";
    // SQL where clauses for searching
    public static final String CLAUSE_ONLY_VISIBLE = "in_visible_group=1";
    public static final String CLAUSE_ONLY_PHONES = "has_phone_number=1";
    public static final String CLAUSE_ORDER_BY_TIMES_CONTACTED = "times_contacted DESC,";
    public static final String callsOnlySql = LOG_TYPE_FIELD + "=100";
    private static final String upNameSpecial = "REPLACE(REPLACE(display_name, '''', ''), '\"', '')";
    public static final String rawContactsSql = "account_type=? AND account_name=? ";
    // T9 search clauses
    public static final String callsNameSql = "(name GLOB ? OR name GLOB ?)";
    public static final String keywordsSql = "(word GLOB ? OR word GLOB ?)";
    /**
     * Three placeholders: two name patterns, then one pattern for the number with dashes removed.
     * Arguments must follow that order.
     */
    public static final String callsSql = "(name GLOB ? OR name GLOB ?) " +
            "OR (REPLACE(number, '-', '') GLOB ?)";
    /**
     * Single and double quotes are removed from the name before matching, so typed text without
     * them still matches names containing them.
     */
    public static final String nameSql = "(REPLACE(REPLACE(display_name, '''', ''), '\"', '') " +
            "GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)";
    /**
     * data7, data8 and data9 are StructuredName's phonetic given, middle and family columns. The
     * query has six placeholders, filled by getPhoneticNameSqlArgsSDK8.
     */
    public static final String namePhoneticSqlSdk8 =
            "((data9 GLOB ? OR data9 GLOB ?) OR (data7 GLOB ? OR data7 GLOB ?) "
                    + "OR (data8 GLOB ? OR data8 GLOB ?))";
    public static final String namePhoneticSqlSdk11 = "(phonetic_name GLOB ? OR phonetic_name GLOB ?)";
    /**
     * Strips dashes, brackets, spaces and dots from data1 so typed digits match formatted numbers.
     * A '+' is kept.
     */
    public static final String phoneSql = "(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', '')"
            + ", '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)";

    // Arguments for name matching
    public static String[] getPhoneticNameSqlArgsSDK8(String curFilter) {
        // Two wildcard patterns per column pair, one matching the start of the value and
        // another matching the start of any later word.
        return new String[]{
                curFilter + '*', "*[ ]" + curFilter + '*',
                curFilter + '*', "*[ ]" + curFilter + '*',
                curFilter + '*', "*[ ]" + curFilter + '*',
        };
    }

    /**
     * For example, "jo" gives "jo*", matching "John", and "*[ ]jo*", matching "Mary Jones". The
     * filter is not escaped, so '*', '?' or '[' in it act as GLOB wildcards.
     */
    public static String[] getPhoneticNameSqlArgsSDK11(String curFilter) {
        // One pattern matching the start of the value and another matching the start of
        // any later word.
        return new String[]{
                curFilter + '*', "*[ ]" + curFilter + '*'
        };
    }

    public static String[] getNameSqlArgs(String curFilter) {
        // One pattern matching the start of the value and another matching the start of
        // any later word.
        return new String[]{
                curFilter + '*', "*[ ]" + curFilter + '*'
        };
    }

    /**
     * @param name            Display name or number to highlight in
     * @param pattern         Pattern to highlight, parts may be separated by '*'
     * @param doNumberMapping Whether the pattern is matched literally against a number
     * @param currentT9       Letters of each T9 key
     * @param color           Highlight color
     * @param isKorean        Whether to use the Korean key mapping
     */
    public static void highlightName(Spannable name, String pattern,
                                     boolean doNumberMapping, String[] currentT9, int color, boolean isKorean) {
        // Also guards pattern.charAt(0) in the number branch.
        if (pattern.length() == 0) {
            return;
        }
        int highlightLength;
        int patternLength = pattern.length();
        int nameLength = name.length();
        int curPos, trackerPos, patternPos;
        int i;
        // Number mode compares characters literally and steps over dashes in the name. For
        // example, "5551" in "555-1234" highlights "555-1", five characters.
        if (doNumberMapping) {
            highlightLength = pattern.length();
            curPos = -1;
            for (i = 0; i < nameLength; i++) {
                if (name.charAt(i) == pattern.charAt(0)) {
                    curPos = i;
                    highlightLength = pattern.length();
                    // If the name ends before the pattern does, curPos is kept, so a partial match
                    // at the end is still highlighted. applyHighlight clips it to the name.
                    for (patternPos = 0, trackerPos = curPos;
                         patternPos < patternLength && trackerPos < nameLength;
                         patternPos++, trackerPos++) {
                        if (name.charAt(trackerPos) != pattern.charAt(patternPos)) {
                            // Dashes in the number are skipped but highlighted
                            if (name.charAt(trackerPos) == '-') {
                                patternPos--;
                                highlightLength++;
                                continue;
                            }
                            curPos = -1;
                            break;
                        }
                    }
                    if (curPos != -1) {
                        break;
                    }
                }
            }
            if (curPos != -1) {
                applyHighlight(name, curPos, highlightLength, color);
            }
            return;
        }
        // Each part of the pattern between '*' marks is highlighted in order. Every later part is
        // searched only from the end of the previous highlight.
        int previous = 0;
        String match;
        int matchLocation = -1;
        // Get first index of asterisk
        int index = pattern.indexOf('*');
        if (index != -1) {
            i = index + 1;
            match = pattern.substring(0, index);
            for(int j=0;j<index && j<nameLength;j++) {
                matchLocation = nextMatch(name, j, match, currentT9,isKorean);
                if (matchLocation != -1) {
                    previous = matchLocation + match.length();
                    applyHighlight(name, matchLocation, match.length(), color);
                    break;
                }
            }
            while (index != -1) {
                // With no further '*', the rest of the pattern is the last part and the loop ends
                // after it.
                index = pattern.indexOf('*', i);
                if (index != -1) {
                    match = pattern.substring(i, index);
                    i = index + 1;
                } else {
                    match = pattern.substring(i, patternLength);
                }
                // Stops at start positions where the part would run past the end of the name.
                for(int j=previous;j<nameLength && match.length() + j<=nameLength;j++) {
                    matchLocation = nextMatch(name, j, match, currentT9,isKorean);
                    if (matchLocation != -1) {
                        previous = matchLocation + match.length();
                        applyHighlight(name, matchLocation, match.length(), color);
                        break;
                    }
                }
            }
        }
        else {
            matchLocation = nextMatch(name, 0, pattern, currentT9,isKorean);
            if (matchLocation != -1) {
                applyHighlight(name, matchLocation, pattern.length(), color);
            }
        }
    }

    /**
     * Returns the index just after the next space, or -1 if no space follows. For example, in "Ann
     * Lee", 0 gives 4.
     */
    public static int nextWord(Spannable name, int index) {
        while (index != name.length() && name.charAt(index) != ' ') {
            index++;
        }
        return index == name.length() ? -1 : index + 1;
    }

    /**
     * @param name    Origin name of the contact to look for the match
     * @param startAt Index of name to begin to look for next matching t9 number
     * @param pattern Pattern to match
     * @return int Starting index of pattern or -1 if none found
     */
    public static int nextMatch(Spannable name, int startAt, String pattern, String[] currentT9, boolean isKorean) {
        // Tries startAt and then only the start of each following word, never a position inside a
        // word. Digits are compared by T9 key and other pattern characters literally.
        int maybe, curPattern, i, j;
        for (i = startAt, maybe = startAt; maybe != -1; i = maybe) {
            boolean exists = true;
            for (curPattern = 0, j = maybe;
                 curPattern < pattern.length() && exists; curPattern++, j++) {
                try {
                    int patternNum = Integer.parseInt(String.valueOf(pattern
                            .charAt(curPattern)));
                    int nameNum = findNumByChar(name.charAt(j), currentT9, isKorean);
                    if (nameNum != patternNum) {
                        exists = false;
                    }
                } catch (NumberFormatException exception) {
                    // Non-digit pattern characters are compared literally
                    if (j < name.length()
                            && name.charAt(j) != pattern.charAt(curPattern)) {
                        exists = false;
                    }
                } catch (Exception exception) {
                    exists = false;
                }
            }
            if (exists) {
                break;
            }
            maybe = nextWord(name, i);
            if (maybe == -1) {
                return -1;
            }
        }
        return i;
    }

    /**
     * Helper to find the T9 key number for a character
     *
     * @param ch        character to map
     * @param currentT9 letters of each T9 key
     * @param isKorean  whether to use the Korean key mapping
     * @return key number
     */
    private static int findNumByChar(char ch, String[] currentT9, boolean isKorean) {
        // Digits map to themselves. Entry k of currentT9 holds the letters of key k+1 and is
        // searched with the character uppercased. For example, 'b' found in entry 1 gives key 2.
        int num = 0;
        if (ch >= '0' && ch <= '9') {
            num = Integer.parseInt(ch + "");
        } else if (isKorean) {
            num = KoreanT9Utils.findNumByCharKorean(ch);
        } else {
            for (num = 0; num < currentT9.length; num++) {
                if (currentT9[num].contains(String.valueOf(ch).toUpperCase())) {
                    break;
                }
            }
            num++;
            // A character in the tenth entry maps to key 0. So does a character in no entry when
            // there are nine entries.
            if (num > 9) {
                num = 0;
            }
        }
        return num;
    }

    /**
     * Applies highlighting at specified positions
     *
     * @param name          text to highlight in
     * @param positionStart start of the highlight
     * @param length        length of the highlight, clipped to the text end
     * @param color         highlight color
     */
    private static void applyHighlight(Spannable name, int positionStart, int length, int color) {
        if (length == 0) {
            return;
        }
        int end = positionStart + length;
        // Clips the span to the text end, since the number-mode highlight can run past it.
        if (positionStart + length > name.length()) {
            end = name.length();
        }
        CharacterStyle style = new BackgroundColorSpan(color);
        // An exclusive span does not grow when text is inserted at its edges.
        name.setSpan(style, positionStart, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Removes '+' and formatting, e.g. "+1 (555) 123-4567" becomes "15551234567". Unlike phoneSql,
     * dots are kept.
     */
    public static String normalizeNumber(String str) {
        return str.replace(" ", "")
                .replace("-", "")
                .replace("+", "")
                .replace("(", "")
                .replace(")", "");
    }
}
