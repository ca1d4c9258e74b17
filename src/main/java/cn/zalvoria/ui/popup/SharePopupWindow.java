/*
 * Shows a bottom share sheet of four platform tiles and shares the supplied content through the
 * tapped one. The caller first passes content with initShareParams and, optionally, a result
 * listener, then calls showShareWindow to build the view before showing the window. A tile tap
 * builds a title/text/url/imageUrl map from that content, hands it to a Platform created for the
 * tile's name, and closes the sheet.
 */
package cn.zalvoria.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.zalvoria.R;
import cn.zalvoria.entity.ShareData;

/**
 * 分享弹窗：选择分享平台，把分享内容交给该平台
 */
public class SharePopupWindow extends PopupWindow {
    /**
     * Parallel to ICONS: index i of each array describes the same tile, and the grid's size comes
     * from NAMES.length, so ICONS must be at least as long.
     */
    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ", "新浪微博"};
    /**
     * Drawable for the tile at the same index in NAMES.
     */
    private static final int[] ICONS = {R.drawable.skyblue_logo_wechat, R.drawable.skyblue_logo_wechatmoments,
            R.drawable.skyblue_logo_qq, R.drawable.skyblue_logo_sinaweibo};

    private final Activity mActivity;
    /**
     * Passed on to every Platform that share creates, so it must be set before a tile is tapped to
     * receive that share's outcome.
     */
    private PlatformActionListener platformActionListener;
    /**
     * Read by share on every tap, so initShareParams must run before any tile is clicked.
     */
    private ShareData shareData;

    public SharePopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void initShareParams(ShareData shareData) {
        this.shareData = shareData;
    }

    /** 创建弹窗内容；调用方用 showAtLocation 显示 */
    public void showShareWindow() {
        // The view is inflated with no parent because the popup window itself becomes its
        // container through setContentView below.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.share_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped position indexes NAMES directly, so the tile's display name is the
                // value passed to Platform.
                share(NAMES[position]);
                dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null, fully transparent background (colour 0) keeps the sheet see-through around
        // its layout while still giving the window a background.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Builds a fresh parameter map on each call from the current shareData, so content changed
     * through initShareParams applies to the next tap.
     */
    private void share(String platformName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", shareData.getTitle());
        params.put("text", shareData.getContent());
        params.put("url", shareData.getUrl());
        params.put("imageUrl", shareData.getPic());
        Platform platform = new Platform(mActivity, platformName);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(params);
    }

    /**
     * Recycles rows: a row view is inflated only when convertView is null, and icon and label are
     * always rebound for the current position.
     */
    private class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return NAMES.length;
        }

        @Override
        public Object getItem(int position) {
            return NAMES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.share_item, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(ICONS[position]);
            ((TextView) convertView.findViewById(R.id.share_title)).setText(NAMES[position]);
            return convertView;
        }
    }
}
