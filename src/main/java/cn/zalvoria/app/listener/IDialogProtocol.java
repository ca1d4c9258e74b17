/*
 * Contract for a screen that builds a CustomDialog.Builder from a layout type, title, content and
 * button text, and handles its negative and positive clicks per dialog id.
 */
package cn.zalvoria.app.listener;

import android.content.Context;
import android.content.DialogInterface;

import cn.zalvoria.app.widget.CustomDialog;

public interface IDialogProtocol {

	CustomDialog.Builder createDialogBuilder(Context context, String layoutType, String title, String content, String btnText);

	void onNegativeBtnClick(int dialogId,DialogInterface dialog,int index);

	void onPositiveBtnClick(int dialogId,DialogInterface dialog,int index);
}
