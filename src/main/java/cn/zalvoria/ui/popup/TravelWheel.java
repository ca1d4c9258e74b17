/*
 * Fills a cyclic WheelView, found by id inside a view the caller supplies, with the names from a
 * Travel list, and reports the id and name under each new wheel position. setTravels stores the
 * list and appends its names. initTravelPicker then pads the names, attaches the adapter, selects
 * the index held in num and registers the change listener, so the two must run in that order.
 */
package cn.zalvoria.ui.popup;

import android.content.Context;
import android.view.View;

import cn.zalvoria.R;
import cn.zalvoria.app.util.DensityUtils;
import cn.zalvoria.app.widget.wheel.OnWheelChangedListener;
import cn.zalvoria.app.widget.wheel.ShengWheelAdapter;
import cn.zalvoria.app.widget.wheel.WheelView;
import cn.zalvoria.entity.Travel;

import java.util.ArrayList;
import java.util.List;

public class TravelWheel {

    private View view;

    private WheelView wv;

    /**
     * Wheel position selected by initTravelPicker. setNum only stores it and does not move a wheel
     * that is already set up.
     */
    private int num = 0;

    private List<Travel> travels = null;
    /**
     * Parallel to travels: names.get(i) is the name of travels.get(i), followed by any blank
     * padding.
     */
    private List<String> names = null;

    public int screenheight;

    private OnTravelChangeListener travelChangeListener;

    private Context context;

    public TravelWheel(Context context, View view) {
        this.context = context;
        names = new ArrayList<String>();
        setView(view);
    }

    public TravelWheel(Context context, View view, int num) {
        this.context = context;
        names = new ArrayList<String>();
        this.num = num;
        setView(view);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Adds the names without clearing the list, so calling this twice on one instance lists the
     * names twice.
     */
    public void setTravels(List<Travel> travels) {
        this.travels = travels;
        if (travels == null || travels.isEmpty()) {
            return;
        }
        for (Travel t : travels) {
            names.add(t.getName());
        }
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOnTravelChangeListener(OnTravelChangeListener travelChangeListener) {
        this.travelChangeListener = travelChangeListener;
    }

    /**
     * Call once after setTravels; each call pads names again and adds one more change listener.
     */
    public void initTravelPicker() {
        wv = (WheelView) view.findViewById(R.id.travel);
        // 预留空项，保证每次都可以展示出七个选项
        int s = names.size();
        // Example: 4 entries give s = 4, so three blanks are appended at positions 4, 5 and 6.
        if (s < 7) {
            for (int i = s; i < 7; i++) {
                names.add("");
            }
        }
        wv.setAdapter(new ShengWheelAdapter(context, names));
        wv.setCyclic(true);
        wv.setCurrentItem(num);// 初始化时显示的数据

        // 添加事件监听
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int count = travels.size();
                // Blank padding positions lie at or past travels.size() and report nothing; with 4
                // entries, moving to position 5 fires no callback.
                if (newValue < count) {
                    Travel travel = travels.get(newValue);
                    travelChangeListener.onChange(travel.getId(), travel.getName());
                }
            }
        };
        wv.addChangingListener(wheelListener);

        // 设置字体大小
        int textSize = DensityUtils.sp2px(context, 14);
        wv.TEXT_SIZE = textSize;
    }

    /**
     * 获取当前选中项
     */
    public String getArea() {
        return wv.getAdapter().getItem(wv.getCurrentItem());
    }

    /**
     * 切换选项时回调
     * 
     */
    public interface OnTravelChangeListener {
        public void onChange(Integer id, String name);
    }
}
