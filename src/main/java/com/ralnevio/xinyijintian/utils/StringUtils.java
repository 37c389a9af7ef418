/*
 * Two string helpers: one colors a count red inside a formatted reward message, and the other
 * treats a string as empty only when it is null or has zero length.
 */
package com.ralnevio.xinyijintian.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralnevio.xinyijintian.R;

public class StringUtils {
    public static SpannableStringBuilder buildHighlightedCount(Context context, int count) {
        String resultString = String.format(context.getResources().getString(R.string.integral_gain), count);
        // The span covers the first place where the count's digits appear in the formatted text.
        // For count 15 it colors the first "15" found.
        int start = resultString.indexOf(String.valueOf(count));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(resultString);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
                start, start + String.valueOf(count).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    public static boolean isEmpty(String str){
        return  str == null || str.length() == 0;
    }
}
