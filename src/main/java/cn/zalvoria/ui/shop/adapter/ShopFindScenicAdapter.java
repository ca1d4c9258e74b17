/*
 * Shows scenic spots from a search as rows of names. Spots passed to the constructor are copied
 * into the adapter's own list. clear only empties that list without redrawing, so a caller
 * replacing results calls clear and then setScenices, and that notify redraws once for both.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.entity.Scenic;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果里的景点列表
 */
public class ShopFindScenicAdapter extends BaseAdapter {
    private final List<Scenic> scenices = new ArrayList<Scenic>();
    private final Context context;

    public ShopFindScenicAdapter(List<Scenic> scenices, Context context) {
        this.scenices.addAll(scenices);
        this.context = context;
    }

    public void clear() {
        scenices.clear();
    }

    /** 追加并刷新 */
    public void setScenices(List<Scenic> list) {
        scenices.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scenices.size();
    }

    @Override
    public Object getItem(int position) {
        return scenices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.find_scenic_adapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(scenices.get(position).getName());
        return convertView;
    }
}
