/*
 * Shows a full-screen popup holding a one-column picker of Travel entries, and reports both the
 * loaded list and each selection to the caller. The constructor inflates two layouts: one is the
 * window content, and the other is the picker view that updateTravelWheel puts into pop_layout. It
 * then sets up the window and loads data straight away. initData takes the entries from the WCache
 * cache when it has any, and otherwise requests them over the network with the given type. Either
 * way a non-empty list reaches updateTravelWheel, which prepends a placeholder, builds a fresh
 * TravelWheel and calls the OnLoadSuccessListener.
 */
package cn.zalvoria.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ScreenUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Travel;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelPopupWindow extends PopupWindow {

    private View mPopView;
    private LinearLayout pop_layout;
    /**
     * Inflated once and reused: each updateTravelWheel call binds a new TravelWheel to this same
     * view and puts it back into pop_layout.
     */
    final View mTravelView;

    private TravelWheel travelWheel;

    /**
     * Set by updateTravelWheel to the first entry of the shown list, which is always an entry with
     * id -1.
     */
    public Travel defaults;

    private Context mContext;

    private TravelWheel.OnTravelChangeListener travelChangeListener;

    private OnLoadSuccessListener listener;
    private String type;

    public TravelPopupWindow(Context context, String type,
            TravelWheel.OnTravelChangeListener travelChangeListener,
            OnLoadSuccessListener loadSuccessListener) {
        super(context);
        this.mContext = context;
        this.listener = loadSuccessListener;
        this.travelChangeListener = travelChangeListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(R.layout.popup_travel, null);
        mTravelView = inflater.inflate(R.layout.travel_wheel, null);
        this.type = type;
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        init();
        initViews();
        initData(type);

        // The window is MATCH_PARENT on both axes, so a tap outside the panel still lands on
        // mPopView. Only an ACTION_UP whose y is above pop_layout's top edge dismisses. Returning
        // true consumes every event, so the view goes on receiving the gesture through its up
        // event.
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = mPopView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismissPop();
                    }
                }
                return true;
            }
        });
    }

    private void init() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Alpha 0, so only the inflated layout is visible over the screen behind it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    private void initData(final String type) {
        List<Travel> travel = new ArrayList<Travel>();
        // Copied into a new list, so the placeholder that updateTravelWheel inserts changes only
        // this list and not the collection WCache returned.
        travel.addAll(WCache.getCahceTravel());
        if (travel.size() == 0) {
            // 从网络加载旅行社列表数据
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", type);
            PublicReq.request(
                    "https://api.travelshop.example/v1/b/expert/get-travel-agency",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Type listType = new TypeToken<List<Travel>>() {
                            }.getType();
                            List<Travel> travels = GsonHelper.parseObject(response,
                                    listType);
                            // A null or empty parse result leaves the current picker and listener
                            // untouched; the placeholder check in updateTravelWheel needs at least
                            // one entry.
                            if (travels != null && !travels.isEmpty()) {
                                updateTravelWheel(travels);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showError(R.string.network_error);
                        }
                    }, params);
        } else {
            updateTravelWheel(travel);
        }
    }

    /**
     * Reloads for another type. While WCache still has entries, the cache is used and the type is
     * not sent anywhere.
     */
    public void update(String type) {
        initData(type);
    }

    private void initViews() {
        pop_layout = (LinearLayout) mPopView.findViewById(R.id.pop_layout);
    }

    /**
     * 更新选择器
     * 
     * @param travels
     */
    public void updateTravelWheel(List<Travel> travels) {
        // The list must be non-empty and mutable, because get(0) and add(0, ...) run on it.
        // Example: [A(id 5), B(id 7)] becomes [placeholder(-1), A, B]. A list that already starts
        // with id -1 is left alone, so passing the same list again adds no second placeholder.
        if (travels.get(0).getId() != -1) {
            Travel travel = new Travel();
            travel.setId(-1);
            travel.setName("请选择旅行社");
            travels.add(0, travel);
        }
        defaults = travels.get(0);
        // A fresh TravelWheel per call starts with an empty names list, so repeated loads do not
        // stack names.
        travelWheel = new TravelWheel(mContext, mTravelView);
        travelWheel.screenheight = ScreenUtils
                .getScreenHeight(mContext);
        travelWheel.setOnTravelChangeListener(travelChangeListener);
        travelWheel.setTravels(travels);
        travelWheel.initTravelPicker();
        if (pop_layout != null) {
            pop_layout.removeAllViews();
        }
        pop_layout.addView(mTravelView);

        // 选择器加载完成回调
        listener.onLoadFinish(travels);
    }

    /**
     * 监听选择器加载成功
     * 
     */
    public interface OnLoadSuccessListener {
        /**
         * Receives the same list the picker shows, placeholder first, so index i here matches
         * wheel position i.
         */
        public void onLoadFinish(List<Travel> travels);
    }

    public void showPop(View v) {
        if (!isShowing()) {
            // Centered in the window the anchor view belongs to; a call while already showing does
            // nothing.
            showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
