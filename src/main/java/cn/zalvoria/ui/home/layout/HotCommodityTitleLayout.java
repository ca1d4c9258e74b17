/*
 * Header row for the hot products section. HomeAdapter shows or hides the inner lay_title view
 * depending on whether any products exist, so the row stays in the list but its title takes no
 * space while hidden.
 */
package cn.zalvoria.ui.home.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalvoria.R;

public class HotCommodityTitleLayout extends LinearLayout {

	private LinearLayout lay_title;

	public HotCommodityTitleLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.main_home_hot_biz_title, this, true);

		 lay_title = (LinearLayout) view.findViewById(R.id.lay_title);

	}

	public void hideTitle() {
		lay_title.setVisibility(View.GONE);
	}

	public void showTitle() {
		lay_title.setVisibility(View.VISIBLE);
	}
}
