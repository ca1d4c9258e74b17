/*
 * Collects five optional product texts (cost, careful, un, num, web) and returns them to the
 * caller. Each row opens an editor with its current value: OptionMaxActivity with types 0 to 2 for
 * cost, careful and un, and OptionMinActivity with types 0 and 1 for num and web. The editor's
 * result is identified by its result code, a type extra and a "msg" text, and it replaces the
 * matching field and darkens that field's label. Both the back button and system back return all
 * five values under the SEND_ keys with PRODUCT_OPTIONAL.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.base.BaseFragmentActivity;

public class ProductOptionalActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final int PRODUCT_OPTIONAL = 40007;

	public static final String GET_CAREFUL = "get_careful";
	public static final String GET_UN = "get_un";
	public static final String GET_NUM = "get_num";
	public static final String GET_WEB = "get_web";
	public static final String GET_COST = "get_cost";

	public static final String SEND_CAREFUL = "send_careful";
	public static final String SEND_UN = "send_un";
	public static final String SEND_NUM = "send_num";
	public static final String SEND_WEB = "send_web";
	public static final String SEND_COST = "send_cost";

	private TextView tv_careful;
	private TextView tv_un;
	private TextView tv_num;
	private TextView tv_web;
	private TextView tv_cost;

	/**
	 * These initial empty strings are replaced in onCreate by getStringExtra, which yields null
	 * for a missing extra, so any of the five may be null.
	 */
	private String cost = "";
	private String careful = "";
	private String un = "";
	private String num = "";
	private String web = "";


	public static Intent newIntent(String cost, String careful, String un, String num, String web) {
		Intent intent = new Intent(GlobalContext.getInstance(), ProductOptionalActivity.class);
		intent.putExtra(GET_COST, cost);
		intent.putExtra(GET_CAREFUL, careful);
		intent.putExtra(GET_UN, un);
		intent.putExtra(GET_NUM, num);
		intent.putExtra(GET_WEB, web);
		return intent;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_optional);
		cost = getIntent().getStringExtra(GET_COST);
		careful = getIntent().getStringExtra(GET_CAREFUL);
		un = getIntent().getStringExtra(GET_UN);
		num = getIntent().getStringExtra(GET_NUM);
		web = getIntent().getStringExtra(GET_WEB);
		initView();


	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.lay_cost).setOnClickListener(this);
		findViewById(R.id.lay_careful).setOnClickListener(this);
		findViewById(R.id.lay_unsubscribe).setOnClickListener(this);
		findViewById(R.id.lay_num).setOnClickListener(this);
		findViewById(R.id.lay_web).setOnClickListener(this);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_careful = (TextView) findViewById(R.id.tv_careful);
		tv_un = (TextView) findViewById(R.id.tv_unsubscribe);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_web = (TextView) findViewById(R.id.tv_web);
		// The 0x53 grey marks a row that already holds text; rows without a value keep the colour
		// set in the layout.
		if (cost != null && StringUtil.isNotBlank(cost)) {
			tv_cost.setTextColor(Color.rgb(0x53, 0x53, 0x53));
		}
		if (careful != null && StringUtil.isNotBlank(careful)) {
			tv_careful.setTextColor(Color.rgb(0x53, 0x53, 0x53));
		}
		if (un != null && StringUtil.isNotBlank(un)) {
			tv_un.setTextColor(Color.rgb(0x53, 0x53, 0x53));
		}
		if (num != null && StringUtil.isNotBlank(num)) {
			tv_num.setTextColor(Color.rgb(0x53, 0x53, 0x53));
		}
		if (web != null && StringUtil.isNotBlank(web)) {
			tv_web.setTextColor(Color.rgb(0x53, 0x53, 0x53));
		}

	}


	/**
	 * System back returns the same values as the back button; the result is set before super
	 * finishes the activity so the caller receives it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(SEND_COST, cost);
		intent.putExtra(SEND_CAREFUL, careful);
		intent.putExtra(SEND_UN, un);
		intent.putExtra(SEND_NUM, num);
		intent.putExtra(SEND_WEB, web);
		setResult(PRODUCT_OPTIONAL, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.back:
				// Same payload as onBackPressed, so a new field has to be added in both places.
				intent = new Intent();
				intent.putExtra(SEND_COST, cost);
				intent.putExtra(SEND_CAREFUL, careful);
				intent.putExtra(SEND_UN, un);
				intent.putExtra(SEND_NUM, num);
				intent.putExtra(SEND_WEB, web);
				setResult(PRODUCT_OPTIONAL, intent);
				finish();
				break;
			case R.id.lay_cost:
				// Request codes 40010 and 40011 are not read back; onActivityResult dispatches on
				// the editor's result code and type extra instead.
				startActivityForResult(OptionMaxActivity.newIntent(0, cost), 40010);
				break;
			case R.id.lay_careful:
				startActivityForResult(OptionMaxActivity.newIntent(1, careful), 40010);
				break;
			case R.id.lay_unsubscribe:
				startActivityForResult(OptionMaxActivity.newIntent(2, un), 40010);
				break;
			case R.id.lay_num:
				startActivityForResult(OptionMinActivity.newIntent(0, num), 40011);
				break;
			case R.id.lay_web:
				startActivityForResult(OptionMinActivity.newIntent(1, web), 40011);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other code leave every field and label untouched.
		switch (resultCode) {
			case OptionMaxActivity.OPTION_MAX:
				//  type  0 表示费用 1 表示乘坐注意事项 2 表示给予退订
				int max_type = data.getIntExtra("edit_max", 0);
				// A missing "edit_max" extra defaults to 0 and so updates cost.
				switch (max_type) {
					case 0:
						tv_cost.setTextColor(Color.rgb(0x53, 0x53, 0x53));
						// The returned text replaces the field even when it is empty, and the
						// label is darkened either way.
						cost = data.getStringExtra("msg");
						break;
					case 1:
						tv_careful.setTextColor(Color.rgb(0x53, 0x53, 0x53));
						careful = data.getStringExtra("msg");
						break;
					case 2:
						tv_un.setTextColor(Color.rgb(0x53, 0x53, 0x53));
						un = data.getStringExtra("msg");
						break;
					default:
						break;
				}
				break;
			case OptionMinActivity.OPTION_MIN:
				int min_type = data.getIntExtra("edit_min", 0);
				// A missing "edit_min" extra defaults to 0 and so updates num.
				switch (min_type) {
					case 0:
						tv_num.setTextColor(Color.rgb(0x53, 0x53, 0x53));
						num = data.getStringExtra("msg");
						break;
					case 1:
						tv_web.setTextColor(Color.rgb(0x53, 0x53, 0x53));
						web = data.getStringExtra("msg");
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
