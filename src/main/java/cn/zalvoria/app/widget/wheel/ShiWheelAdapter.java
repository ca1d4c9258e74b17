/*
 * Behaves exactly like ShengWheelAdapter, which it extends without overriding anything.
 */
package cn.zalvoria.app.widget.wheel;

import android.content.Context;

import java.util.List;

/**
 * 市、区级（下级列）滚轮的字符串数据，列表为 null 时没有数据
 */
public class ShiWheelAdapter extends ShengWheelAdapter {

    public ShiWheelAdapter(Context context, List<String> items) {
        super(context, items);
    }
}
