/*
 * Full-screen reminder popup holding five checkboxes that map to fixed keys. getRemind and
 * setRemind convert between the boxes and a map of "1"/"0" strings, and the save button runs the
 * caller's listener.
 */
package cn.zalvoria.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import cn.zalvoria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单提醒：提醒方式（App、短信、邮件）和时间（服务当天、提前一天），保存按钮交给调用方
 */
public class RemindPopupWindow extends PopupWindow {
    /**
     * KEYS and IDS are parallel: entry i of each names the same checkbox, so both must keep the
     * same length and order.
     */
    private static final String[] KEYS = {"app", "sms", "email", "date", "ear_day"};
    private static final int[] IDS = {R.id.chk_app, R.id.chk_sms, R.id.chk_email, R.id.chk_date, R.id.chk_ear_day};
    private final View view;

    public RemindPopupWindow(Activity activity, View.OnClickListener onConfirm) {
        super(activity);
        view = LayoutInflater.from(activity).inflate(R.layout.popup_remind, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Save only runs onConfirm; reading the values and dismissing are left to it.
        view.findViewById(R.id.btn_save_remind).setOnClickListener(onConfirm);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
                    dismiss();
                }
                // Consumes every touch so nothing under the full-screen popup reacts.
                return true;
            }
        });
    }

    /** "1" for each checked box, "0" otherwise */
    public Map<String, String> getRemind() {
        // Builds a new map on each call, with all five keys present.
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < KEYS.length; i++) {
            m.put(KEYS[i], ((CheckBox) view.findViewById(IDS[i])).isChecked() ? "1" : "0");
        }
        return m;
    }

    public void setRemind(Map<String, String> remind) {
        if (remind == null) return;
        for (int i = 0; i < KEYS.length; i++) {
            ((CheckBox) view.findViewById(IDS[i])).setChecked("1".equals(remind.get(KEYS[i])));
        }
    }

    public void showPop(View anchor) {
        if (!isShowing()) {
            // Ignored while already showing.
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }
}
