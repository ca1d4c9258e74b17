/*
 * Converts dp and sp to pixels using the context's display metrics, truncating toward zero; the sp
 * conversion also follows the user's font scale.
 */
package cn.zalvoria.app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp 转像素
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
