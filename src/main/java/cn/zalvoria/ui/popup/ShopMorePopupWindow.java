/*
 * Holds the shop's "more" drop-down with three entries: share, QR code and decorate shop. All
 * three rows report to the single click listener given at construction, so that listener must tell
 * them apart by view id. showPop and dismissPop check isShowing first, so repeated calls do
 * nothing.
 */
package cn.zalvoria.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zalvoria.R;

/**
 * 店铺右上角“更多”菜单：分享、二维码、装修店铺，点击交给构造时的监听
 */
public class ShopMorePopupWindow extends PopupWindow {

    public ShopMorePopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_shop, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Transparent background, together with setOutsideTouchable above, lets a tap outside the
        // menu close it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        for (int id : new int[]{R.id.lay_share, R.id.lay_qr, R.id.lay_decorate}) {
            view.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Anchors the menu below the given view; if the menu is already showing, the call does
     * nothing.
     */
    public void showPop(View anchor) {
        if (!isShowing()) {
            showAsDropDown(anchor);
        }
    }

    public void dismissPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
