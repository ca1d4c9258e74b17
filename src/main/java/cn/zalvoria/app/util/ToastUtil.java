/*
 * Shows short toasts from the application context, and error messages take the same path as plain
 * ones.
 */
package cn.zalvoria.app.util;

import android.widget.Toast;

import cn.zalvoria.GlobalContext;

/**
 * 提示信息
 */
public class ToastUtil {

    public static void showError(String msg) {
        showMes(msg);
    }

    public static void showError(int resId) {
        showMes(GlobalContext.getInstance().getString(resId));
    }

    public static void showMes(String msg) {
        // A null message shows no toast at all.
        if (msg != null) {
            Toast.makeText(GlobalContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
