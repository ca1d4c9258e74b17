package cn.zalvoria.app.widget.wheel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 市、区级（下级列）滚轮的字符串数据，列表为 null 时没有数据
 */
public class ShiWheelAdapter implements WheelAdapter {
    private final List<String> items;

    public ShiWheelAdapter(Context context, List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (String s : items) {
            max = Math.max(max, s == null ? 0 : s.length());
        }
        return max;
    }
}
