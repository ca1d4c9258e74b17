/*
 * Passes its arguments unchanged to the CustomDialog.Builder constructor and returns that builder
 * without building the dialog.
 */
package cn.zalvoria.app.util;

import android.content.Context;

import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.widget.CustomDialog;

public class DialogManager {

    /**
     * 两个按钮的提示框：positiveBtnName 的按钮回调 onPositiveBtnClick，negativeBtnName 的按钮回调 onNegativeBtnClick
     */
    public static CustomDialog.Builder createMessageDialogBuilder(Context context, String title, String message,
            String positiveBtnName, String negativeBtnName, IDialogProtocol listener) {
        return new CustomDialog.Builder(context, title, message, positiveBtnName, negativeBtnName, listener);
    }
}
