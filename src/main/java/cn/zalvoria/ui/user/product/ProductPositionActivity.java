/*
 * Lets the user pick a destination place and hands it back to the screen that opened this one.
 * newIntent packs the current coordinates, address and name as extras, and onCreate copies them
 * into fields and shows the name. Tapping the place row opens PositionSearchListActivity with
 * request code 1, and its result overwrites all four fields. Save returns the fields under result
 * code 40002, but only when both coordinates are non-blank, so values passed in come back
 * unchanged if the user saves without searching.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;

/**
 * 产品目的地：在定位的城市里搜索地点并选定；结果码 40002，附 "position_data"（显示的名称）、"lat_data"、
 * "lon_data"、"name_data"、"address_data"
 */
public class ProductPositionActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Sent as the result code, not a request code, so the caller must compare resultCode against
     * this value.
     */
    public static final int POSITION_RESULT = 40002;
    private TextView tv_poi;
    private String lat, lon, address, name;

    /**
     * Any argument may be null; a null or blank lat or lon makes save refuse until a place is
     * picked from the search screen.
     */
    public static Intent newIntent(String lat, String lon, String address, String name) {
        Intent intent = new Intent(GlobalContext.getInstance(), ProductPositionActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        intent.putExtra("address", address);
        intent.putExtra("name", name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_position);
        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.lay_poi).setOnClickListener(this);
        tv_poi = (TextView) findViewById(R.id.tv_poi);
        tv_poi.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.lay_poi:
                // 没有传城市时，搜索界面用定位到的城市
                startActivityForResult(PositionSearchListActivity.newIntent(null), 1);
                break;
            case R.id.save:
                // Only the coordinates are checked, so name and address may still be null in the
                // returned intent.
                if (StringUtil.isBlank(lat) || StringUtil.isBlank(lon)) {
                    ToastUtil.showError("请选择目的地");
                } else {
                    // The name is returned twice, under "position_data" for display and under
                    // "name_data".
                    setResult(POSITION_RESULT, new Intent().putExtra("position_data", name).putExtra("lat_data", lat)
                            .putExtra("lon_data", lon).putExtra("name_data", name).putExtra("address_data", address));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search screen's own result code is handled and requestCode is not checked;
        // backing out of the search leaves all four fields as they were.
        if (resultCode == PositionSearchListActivity.POSITION_RESULT) {
            name = data.getStringExtra(PositionSearchListActivity.POS_NAME);
            address = data.getStringExtra(PositionSearchListActivity.POS_ADDRESS);
            // The coordinates arrive as doubles and are kept as text, so 31.2 is stored as "31.2";
            // a missing extra becomes "0.0", which is not blank.
            lat = String.valueOf(data.getDoubleExtra(PositionSearchListActivity.LATITUDE_E6, 0));
            lon = String.valueOf(data.getDoubleExtra(PositionSearchListActivity.LONGITUDE_E6, 0));
            tv_poi.setText(name);
        }
    }
}
