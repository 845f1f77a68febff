/*
 * Checks whether an int or float value lies inside an interval written in bracket notation, such
 * as "[10,20)". Here "(" and ")" exclude the bound, while "[" and "]" include it. Both overloads
 * parse the text the same way and differ only in the number parser. Malformed text yields false
 * instead of an exception.
 */
package com.oplus.postmanservice.android.api;

import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;

public class CompareUtils {

    private static final String TAG = "CompareUtils";
    private static final boolean DEBUG = false;

    private static final char BIGGER_CHAR = '(';
    private static final char BIGGER_AND_EQUAL_CHAR = '[';
    private static final char SMALLER_AND_EQUAL_CHAR = ']';
    private static final char SMALLER_CHAR = ')';


    public static boolean isInRange(String rangeStr, int val) {
        boolean ret = false;

        // Rejects null or empty text, text without a comma, and text not opened by "(" or "[" and
        // closed by ")" or "]". A bracket in the wrong slot, such as "]1,2[", is rejected too.
        if (TextUtils.isEmpty(rangeStr) || !rangeStr.contains(",") || (BIGGER_CHAR != rangeStr.charAt(0) && BIGGER_AND_EQUAL_CHAR != rangeStr.charAt(0))
                || (SMALLER_CHAR != rangeStr.charAt(rangeStr.length() - 1) && SMALLER_AND_EQUAL_CHAR != rangeStr.charAt(rangeStr.length() - 1))) {
            Log.e(TAG, "invalid range string");
            return ret;
        }

        String rangeStrValue = rangeStr.substring(1, rangeStr.length() - 1);

        String[] rangevalueSplit = rangeStrValue.split(",");

        boolean isNumber = false;
        // Exactly two pieces are required. "[1,2,3]" splits into three, and "[5,]" splits into one
        // because split drops a trailing empty piece; both give false.
        if (rangevalueSplit.length == 2) {
            int[] rangeInt = new int[2];
            try {
                rangeInt[0] = Integer.parseInt(rangevalueSplit[0]);
                rangeInt[1] = Integer.parseInt(rangevalueSplit[1]);
                isNumber = true;
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException caught, " + e);
            }

            // If parsing failed, isNumber stays false, so the zeroed bounds never produce true.
            // Example: with "(10,20]", the value 10 gives largerThan false, while 20 passes both
            // checks, so only 20 is in range.
            boolean largerThan = BIGGER_CHAR == rangeStr.charAt(0) ? val > rangeInt[0] : val >= rangeInt[0];
            boolean lessThan = SMALLER_CHAR == rangeStr.charAt(rangeStr.length() - 1) ? val < rangeInt[1] : val <= rangeInt[1];
            ret = isNumber & largerThan & lessThan;
        }

        return ret;
    }


    /**
     * 判断float是否在阈值范围内
     *
     * @param rangeStr 比较字符串
     * @param val      传入值
     * @return true-在范围内 false-不在范围内
     */
    public static boolean isInRange(String rangeStr, float val) {
        boolean ret = false;

        if (TextUtils.isEmpty(rangeStr) || !rangeStr.contains(",") || (BIGGER_CHAR != rangeStr.charAt(0) && BIGGER_AND_EQUAL_CHAR != rangeStr.charAt(0))
                || (SMALLER_CHAR != rangeStr.charAt(rangeStr.length() - 1) && SMALLER_AND_EQUAL_CHAR != rangeStr.charAt(rangeStr.length() - 1))) {
            Log.e(TAG, "invalid range string");
            return ret;
        }

        String rangeStrValue = rangeStr.substring(1, rangeStr.length() - 1);

        String[] rangeValSplit = rangeStrValue.split(",");

        boolean isNumber = false;
        if (rangeValSplit.length == 2) {
            float[] rangeFloat = new float[2];
            try {
                // Float.parseFloat trims surrounding whitespace, so "[1.5, 2.5]" parses here,
                // while the int overload rejects the same spacing.
                rangeFloat[0] = Float.parseFloat(rangeValSplit[0]);
                rangeFloat[1] = Float.parseFloat(rangeValSplit[1]);
                isNumber = true;
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException caught, " + e);
            }

            boolean largerThan = BIGGER_CHAR == rangeStr.charAt(0) ? val > rangeFloat[0] : val >= rangeFloat[0];
            boolean lessThan = SMALLER_CHAR == rangeStr.charAt(rangeStr.length() - 1) ? val < rangeFloat[1] : val <= rangeFloat[1];
            ret = isNumber & largerThan & lessThan;
        }

        return ret;
    }


}
