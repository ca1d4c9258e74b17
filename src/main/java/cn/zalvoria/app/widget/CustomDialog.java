/*
 * Builds a dialog in the Dialog style whose layout holds a title, a message and two buttons. The
 * Builder keeps the texts and one listener. create fills the layout and wires each button to
 * dismiss the dialog first and then report the click with the given id, so one listener can tell
 * several dialogs apart.
 */
package cn.zalvoria.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;

/**
 * 标题、内容和两个按钮的提示框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private final String title, message, positiveBtnName, negativeBtnName;
        private final IDialogProtocol listener;

        public Builder(Context context, String title, String message, String positiveBtnName,
                       String negativeBtnName, IDialogProtocol listener) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.positiveBtnName = positiveBtnName;
            this.negativeBtnName = negativeBtnName;
            this.listener = listener;
        }

        /**
         * The listener must not be null, because both click handlers call it without a check.
         */
        public CustomDialog create(final int dialogId) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.dialog_commom_layout);
            ((TextView) dialog.findViewById(R.id.tv_dialog_layout_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_dialog_layout_msg)).setText(message);
            // The button with the cancel id shows positiveBtnName and reports onPositiveBtnClick
            // with 0.
            Button cancel = (Button) dialog.findViewById(R.id.btn_dialog_layout_cancel);
            cancel.setText(positiveBtnName);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because of this order, the listener receives a dialog that is already
                    // dismissed.
                    dialog.dismiss();
                    listener.onPositiveBtnClick(dialogId, dialog, 0);
                }
            });
            // The button with the sure id shows negativeBtnName and reports onNegativeBtnClick
            // with 1.
            Button sure = (Button) dialog.findViewById(R.id.btn_dialog_layout_sure);
            sure.setText(negativeBtnName);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onNegativeBtnClick(dialogId, dialog, 1);
                }
            });
            return dialog;
        }
    }
}
