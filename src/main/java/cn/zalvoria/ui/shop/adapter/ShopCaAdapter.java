/*
 * Feeds a list of scenic spots to a list view, with one text row per spot, and marks at most one
 * row as selected. The constructor copies the given spots into the adapter's own list, and addAll
 * appends more and redraws. setPos records the chosen row and redraws. getView then sets the
 * selected state on the name text only for the row whose index equals that position.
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
 * 景点下拉列表，选中的一行高亮
 */
public class ShopCaAdapter extends BaseAdapter {
    private final List<Scenic> scenices = new ArrayList<Scenic>();
    private final Context context;
    /**
     * -1 matches no row, so nothing is highlighted until setPos is called.
     */
    private int pos = -1;

    public ShopCaAdapter(List<Scenic> scenices, Context context) {
        this.scenices.addAll(scenices);
        this.context = context;
    }

    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    public void addAll(List<Scenic> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(scenices.get(position).getName());
        name.setSelected(position == pos);
        return convertView;
    }
}
