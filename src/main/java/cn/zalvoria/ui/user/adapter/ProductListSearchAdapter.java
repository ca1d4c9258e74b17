/*
 * Backs a list of Baidu map place search results, one row per PoiInfo showing its name and
 * address. It keeps its own list, filled from the constructor's argument. clear and addAll change
 * only this list and then notify the view to redraw.
 */
package cn.zalvoria.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import cn.zalvoria.R;

/**
 * 地点搜索结果列表：每行显示地点名称和地址
 */
public class ProductListSearchAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter's own list, so clear and addAll never touch the list the caller passed in.
     */
    private final List<PoiInfo> list = new ArrayList<>();

    public ProductListSearchAdapter(Context context, List<PoiInfo> list) {
        this.context = context;
        // The argument must not be null, since addAll on null throws NullPointerException.
        this.list.addAll(list);
    }

    public void clear() {
        list.clear();
        // Without this notify the ListView keeps its old row count and can read past the cleared
        // list.
        notifyDataSetChanged();
    }

    public void addAll(List<PoiInfo> infos) {
        list.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is passed, with
        // attachToRoot false because the list adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.position_adapter, parent, false);
        }
        PoiInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.tv_position)).setText(info.address);
        return convertView;
    }
}
