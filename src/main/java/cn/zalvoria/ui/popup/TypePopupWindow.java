/*
 * Shows a popup with a fixed picker of four Travel entries: an id -1 placeholder followed by ids
 * 1, 2 and 3. It is anchored at the bottom center of the window. Both constructors inflate the
 * same two layouts as TravelPopupWindow, set up the window and build the picker immediately. The
 * three-argument constructor stores num first, so the wheel opens on that position. Selections go
 * straight to the OnTravelChangeListener passed in.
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
import cn.zalvoria.app.util.ScreenUtils;
import cn.zalvoria.entity.Travel;

import java.util.ArrayList;
import java.util.List;

public class TypePopupWindow extends PopupWindow {

    private View mPopView;
    private LinearLayout pop_layout;
    final View mTravelView;

    private TravelWheel travelWheel;

    public Travel defaults;

    private Context mContext;

    private TravelWheel.OnTravelChangeListener travelChangeListener;

    /**
     * Initial wheel position, equal to the list index: 0 selects the placeholder and 2 selects the
     * entry with id 2.
     */
    private int num;

    public TypePopupWindow(Context context,
            TravelWheel.OnTravelChangeListener travelChangeListener) {
        super(context);
        this.mContext = context;
        this.travelChangeListener = travelChangeListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(R.layout.popup_travel, null);
        mTravelView = inflater.inflate(R.layout.travel_wheel, null);
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        init();
        initViews();
        updateTravelWheel();

        // The root spans the whole screen, so this listener sees taps outside the panel. Only an
        // ACTION_UP above pop_layout's top edge dismisses, and every event is consumed.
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

    public TypePopupWindow(Context context,
            TravelWheel.OnTravelChangeListener travelChangeListener, int num) {
        super(context);
        this.mContext = context;
        this.travelChangeListener = travelChangeListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(R.layout.popup_travel, null);
        mTravelView = inflater.inflate(R.layout.travel_wheel, null);
        // Must be stored before updateTravelWheel below, which passes it to the new TravelWheel.
        this.num = num;
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        init();
        initViews();
        updateTravelWheel();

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
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    private void initViews() {
        pop_layout = (LinearLayout) mPopView.findViewById(R.id.pop_layout);
    }

    /**
     * Changes only the stored index of the current TravelWheel. That neither moves the WheelView
     * already set up nor updates this popup's num, which is the value a later updateTravelWheel
     * call uses.
     */
    public void setNum(int num) {
        travelWheel.setNum(num);
    }

    /**
     * 更新选择器
     */
    public void updateTravelWheel() {
        // The order of the adds fixes the wheel positions: placeholder at 0, then ids 1, 2 and 3
        // at positions 1 to 3. initTravelPicker later fills positions 4 to 6 with blanks.
        List<Travel> travels = new ArrayList<Travel>();
        Travel travel1 = new Travel();
        Travel travel2 = new Travel();
        Travel travel3 = new Travel();
        Travel travel4 = new Travel();
        travel3.setId(-1);
        travel3.setName("请选择");
        travels.add(travel3);
        travel1.setId(1);
        travel1.setName("导游认证");
        travels.add(travel1);
        travel2.setId(2);
        travel2.setName("达人认证");
        travels.add(travel2);
        travel4.setId(3);
        travel4.setName("商家认证");
        travels.add(travel4);
        // A new TravelWheel each call, so its names list is rebuilt rather than appended to.
        travelWheel = new TravelWheel(mContext, mTravelView, num);
        travelWheel.screenheight = ScreenUtils.getScreenHeight(mContext);
        travelWheel.setOnTravelChangeListener(travelChangeListener);
        travelWheel.setTravels(travels);
        travelWheel.initTravelPicker();
        // Needed when the picker is rebuilt: mTravelView is still a child of pop_layout, and
        // addView would throw for a view that already has a parent.
        pop_layout.removeAllViews();
        pop_layout.addView(mTravelView);
    }

    public void showPop(View v) {
        if (!isShowing()) {
            // Centered horizontally at the bottom of the anchor's window; ignored while already
            // showing.
            showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void dismissPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
