package kz.lanlerix.DialerOne.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class to handle Korean T9 search, this includes search ranges and filters
 */
public final class KoreanT9Utils {
    /**
     * Each list holds SQL where fragments for one key. Keys 1, 3, 6 and 9 hold two syllable
     * ranges, which addKoreanWhere joins with OR.
     */
    public static final ArrayList<String> koreanZero;
    public static final ArrayList<String> koreanOne;
    public static final ArrayList<String> koreanTwo;
    public static final ArrayList<String> koreanThree;
    public static final ArrayList<String> koreanFour;
    public static final ArrayList<String> koreanFive;
    public static final ArrayList<String> koreanSix;
    public static final ArrayList<String> koreanSeven;
    public static final ArrayList<String> koreanEight;
    public static final ArrayList<String> koreanNine;
    // Key digit -> where clauses for the syllable ranges of that key
    public static final HashMap<String, ArrayList<String>> koreanSearch;

    static {
        // Every range below is half-open, with an inclusive lower and an exclusive upper bound.
        // Each upper bound is the lower bound of another range, so every syllable from Ga upward
        // falls under exactly one key.
        koreanZero = new ArrayList<String>();
        koreanOne = new ArrayList<String>();
        koreanTwo = new ArrayList<String>();
        koreanThree = new ArrayList<String>();
        koreanFour = new ArrayList<String>();
        koreanFive = new ArrayList<String>();
        koreanSix = new ArrayList<String>();
        koreanSeven = new ArrayList<String>();
        koreanEight = new ArrayList<String>();
        koreanNine = new ArrayList<String>();

        // Ha and above
        koreanZero.add("(display_name >= '\uD558')");
        // Ga
        koreanOne.add("(display_name >= '\uAC00' and display_name < '\uB098')");
        // Ka
        koreanOne.add("(display_name >= '\uCE74' and display_name < '\uD0C0')");
        // Na
        koreanTwo.add("(display_name >= '\uB098' and display_name < '\uB2E4')");
        // Da
        koreanThree.add("(display_name >= '\uB2E4' and display_name < '\uB77C')");
        // Ta
        koreanThree.add("(display_name >= '\uD0C0' and display_name < '\uD30C')");
        // Ra
        koreanFour.add("(display_name >= '\uB77C' and display_name < '\uB9C8')");
        // Ma
        koreanFive.add("(display_name >= '\uB9C8' and display_name < '\uBC14')");
        // Ba
        koreanSix.add("(display_name >= '\uBC14' and display_name < '\uC0AC')");
        // Pa
        koreanSix.add("(display_name >= '\uD30C' and display_name < '\uD558')");
        // Sa
        koreanSeven.add("(display_name >= '\uC0AC' and display_name < '\uC544')");
        // A
        koreanEight.add("(display_name >= '\uC544' and display_name < '\uC790')");
        // Ja
        koreanNine.add("(display_name >= '\uC790' and display_name < '\uCC28')");
        // Cha
        koreanNine.add("(display_name >= '\uCC28' and display_name < '\uCE74')");

        // Link up each number's array
        koreanSearch = new HashMap<String, ArrayList<String>>();
        // Keys are single digit strings because addKoreanWhere looks up one typed character at a
        // time. Any other character finds no entry.
        koreanSearch.put("0", koreanZero);
        koreanSearch.put("1", koreanOne);
        koreanSearch.put("2", koreanTwo);
        koreanSearch.put("3", koreanThree);
        koreanSearch.put("4", koreanFour);
        koreanSearch.put("5", koreanFive);
        koreanSearch.put("6", koreanSix);
        koreanSearch.put("7", koreanSeven);
        koreanSearch.put("8", koreanEight);
        koreanSearch.put("9", koreanNine);
    }

    /**
     * Helper to find T9 num from a Korean syllable
     *
     * @param ch character to map
     * @return key number, 0 if the character is not in any range below Ha
     */
    public static int findNumByCharKorean(char ch) {
        // Same ranges as the where clauses above, so change both together. Anything below Ga or
        // from Ha upward stays 0, so it maps to the key 0 like koreanZero's open range.
        int num = 0;
        if (ch < '\uD558') {
            if (ch >= '\uAC00' && ch < '\uB098') {
                // Ga
                num = 1;
            } else if (ch >= '\uCE74' && ch < '\uD0C0') {
                // Ka
                num = 1;
            } else if (ch >= '\uB098' && ch < '\uB2E4') {
                // Na
                num = 2;
            } else if (ch >= '\uB2E4' && ch < '\uB77C') {
                // Da
                num = 3;
            } else if (ch >= '\uD0C0' && ch < '\uD30C') {
                // Ta
                num = 3;
            } else if (ch >= '\uB77C' && ch < '\uB9C8') {
                // Ra
                num = 4;
            } else if (ch >= '\uB9C8' && ch < '\uBC14') {
                // Ma
                num = 5;
            } else if (ch >= '\uBC14' && ch < '\uC0AC') {
                // Ba
                num = 6;
            } else if (ch >= '\uD30C' && ch < '\uD558') {
                // Pa
                num = 6;
            } else if (ch >= '\uC0AC' && ch < '\uC544') {
                // Sa
                num = 7;
            } else if (ch >= '\uC544' && ch < '\uC790') {
                // A
                num = 8;
            } else if (ch >= '\uC790' && ch < '\uCC28') {
                // Ja
                num = 9;
            } else if (ch >= '\uCC28' && ch < '\uCE74') {
                // Cha
                num = 9;
            }
        }

        return num;
    }

    /**
     * Build a where clause matching the Korean syllable ranges of the typed digits
     *
     * @param baseWhere            Prefix put before the generated clause
     * @param curFilterForMatching Digits typed so far
     * @return prefix plus generated clause, or an empty string if nothing was generated
     */
    public static String addKoreanWhere(String baseWhere, StringBuilder curFilterForMatching) {
        String where = "";
        // Typed digit i, counting from 0, is matched against character i+1 of display_name,
        // because SUBSTR counts from 1. For example, "25" gives (Na range on display_name) AND (Ma
        // range on SUBSTR(display_name,2,1)).
        int endIndex = curFilterForMatching.length();
        for (int i = 0; i < endIndex; i++) {
            String number = curFilterForMatching.substring(i, i + 1);
            // A non-digit such as '*' or '#' gives null and adds nothing. It still advances i, so
            // later digits keep their position.
            ArrayList<String> whereList = koreanSearch.get(number);

            if (whereList != null) {
                String innerWhere = "(";
                for (int j = 0; j < whereList.size(); j++) {
                    if (j > 0) {
                        innerWhere += " OR ";
                    }
                    innerWhere += whereList.get(j);
                }
                innerWhere += ")";

                where += (where.length() > 0 ? " AND " : "");
                // Later digits are matched against the character at the same position
                if (i > 0) {
                    where += innerWhere.replaceAll("display_name", "SUBSTR(display_name," + (i + 1) + ",1)");
                } else {
                    where += innerWhere;
                }
            }
        }
        // Returns an empty string rather than baseWhere when nothing was generated, e.g. for an
        // empty filter or one with only non-digits.
        if (where.length() > 0) {
            return baseWhere + where;
        }
        return "";
    }
}
