package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.base.BaseActivity;

/**
 * Menu screen leading to the driver and business screens.
 */
public class SeniorActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Built on the application context; a caller starting it from outside an activity would need
	 * to add FLAG_ACTIVITY_NEW_TASK.
	 */
	public static Intent newIntent() {
		return new Intent(GlobalContext.getInstance(), SeniorActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_senior);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.lay_driver).setOnClickListener(this);
		findViewById(R.id.lay_business).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Back only finishes this screen; unlike the order screen, it sends no broadcast.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lay_driver:
			startActivity(DriverActivity.newIntent());
			break;
		case R.id.lay_business:
			startActivity(BusinessActivity.newIntent());
			break;
		default:
			break;
		}
	}
}
