/*
 * Formats timestamps with Android DateUtils and scales TextView text sizes. formatTimestamp reads
 * the user's 24-hour setting and compares the timestamp's year with the current year, then passes
 * both choices to formatDateTime, which turns them into DateUtils flags.
 */
package com.oplus.postmanservice.self.util;

import static android.text.format.DateUtils.FORMAT_12HOUR;
import static android.text.format.DateUtils.FORMAT_SHOW_DATE;
import static android.text.format.DateUtils.FORMAT_SHOW_TIME;
import static android.text.format.DateUtils.FORMAT_SHOW_YEAR;
import static java.util.Calendar.YEAR;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garberex.appcompat.textutil.COUIChangeTextUtil;

import java.util.Calendar;

public class Utils {


    /**
     * Shows the year only when the timestamp falls in a different calendar year from now. Example:
     * 24-hour setting on and a time from the current year gives containYear false and is12HFormat
     * false, so the flags are FORMAT_SHOW_DATE | FORMAT_SHOW_TIME.
     */
    public static String formatTimestamp(Context context, long time) {
        boolean captionIs24h = DateFormat.is24HourFormat(context);
        final Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        final Calendar now = Calendar.getInstance();
        // Reads the clock through getCurrentTimeMillis, so the year comparison uses that single
        // source of the current time.
        now.setTimeInMillis(getCurrentTimeMillis());

        if (captionIs24h) {
            return then.get(YEAR) == now.get(YEAR) ? formatDateTime(context, then.getTimeInMillis(), false, false)
                    : formatDateTime(context, then.getTimeInMillis(), true, false);

        }

        return then.get(YEAR) == now.get(YEAR) ? formatDateTime(context, then.getTimeInMillis(), false, true)
                : formatDateTime(context, then.getTimeInMillis(), true, true);
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
    * 格式化时间
 */
    public static String formatDateTime(Context context, long millis, boolean containYear, boolean is12HFormat) {
        // 这里的flag使用位操作
        int flag = containYear ? (FORMAT_SHOW_DATE | FORMAT_SHOW_TIME | FORMAT_SHOW_YEAR) :
                (FORMAT_SHOW_DATE | FORMAT_SHOW_TIME);

        // FORMAT_12HOUR is added only for users without the 24-hour setting, on top of the date
        // and time flags.
        if (is12HFormat) {
            flag |= FORMAT_12HOUR;
        }
        return DateUtils.formatDateTime(context, millis, flag).toString();
    }

    /**
     * Does nothing for a null TextView. The current size, the system font scale and
     * maxSupportLevel go to COUIChangeTextUtil.f, and its result is truncated to an int.
     */
    public static void setAdaptiveTextSize(@NonNull Context context, TextView textView, int maxSupportLevel) {
        if (textView != null) {
            float baseFontScale = context.getResources().getConfiguration().fontScale;
            float oriTextSize = textView.getTextSize();
            int adaptiveTextSize = (int) COUIChangeTextUtil.f(oriTextSize, baseFontScale, maxSupportLevel);
            // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to avoid a
            // second scaling by the font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adaptiveTextSize);
        }
    }
}
