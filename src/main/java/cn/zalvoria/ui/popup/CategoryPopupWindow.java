/*
 * Popup with a two-level category wheel that starts loading the category list in its constructor.
 * A successful, non-empty reply is cached in WCache, sets defaultCa to the first entry, sets up
 * the wheel and then calls the load listener; any other reply only shows an error toast. Until
 * that succeeds, showPop does nothing.
 */
package cn.zalvoria.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.wheel.CategoryWheel;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CategoryResp;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 产品分类的两级滚轮弹窗：自己加载分类树（存入 WCache），加载完成后回调 OnLoadSuccessListener；点内容上方的空白处关闭
 */
public class CategoryPopupWindow extends PopupWindow {
    /** 默认的一级分类（列表第一项），加载前为 null */
    public CategoryResp.Categories defaultCa;

    public CategoryPopupWindow(Context context, final CategoryWheel.OnCategoryChangeListener changeListener,
                               final OnLoadSuccessListener loadListener) {
        super(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.categorywheel, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The popup fills the screen, so this listener closes it on a touch ending above the
        // content panel and consumes every touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
                    dismiss();
                }
                return true;
            }
        });

        final CategoryWheel categoryWheel = new CategoryWheel(context, view);
        PublicReq.request("https://api.shop.example/v1/b/expert/get-category", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CategoryResp resp = GsonHelper.parseObject(response, CategoryResp.class);
                // Null, failed, null-list and empty replies all get the same data-error toast and
                // leave defaultCa null.
                if (resp == null || !resp.isSuccess() || resp.getCategory() == null || resp.getCategory().isEmpty()) {
                    ToastUtil.showError(R.string.network_data_error);
                    return;
                }
                List<CategoryResp.Categories> categories = resp.getCategory();
                WCache.setCacheCategory(categories);
                // The empty case was rejected above, so get(0) always has an entry.
                defaultCa = categories.get(0);
                categoryWheel.setCategory(categories);
                categoryWheel.setCategoryChangeListener(changeListener);
                // The category list and listener must be set before initCategoryPicker.
                categoryWheel.initCategoryPicker();
                // Called last, so the listener sees the wheel ready and defaultCa set;
                // loadListener must not be null.
                loadListener.onLoadFinish(categories);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, new HashMap<String, String>());
    }

    public void showPop(View anchor) {
        // Guarding on defaultCa keeps an unloaded wheel from showing, including after a failed
        // load.
        if (defaultCa != null && !isShowing()) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public interface OnLoadSuccessListener {
        void onLoadFinish(List<CategoryResp.Categories> categories);
    }
}
