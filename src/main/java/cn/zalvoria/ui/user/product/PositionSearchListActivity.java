/*
 * Searches Baidu points of interest by keyword inside one city and hands the chosen place back to
 * the calling screen. The city comes from the launch intent. When that city is blank, every search
 * uses the city of the LocationClient's last known fix, and no search runs until such a fix
 * exists. Typing, pulling down and pulling up all build the same ten-per-page city search and
 * differ only in how they set current_page. Results arrive asynchronously in poiListener and go
 * through notifyAdapter, which creates the adapter once and appends later pages, and tapping a row
 * returns the place through setResult and finishes.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.zalvoria.ui.user.adapter.ProductListSearchAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

public class PositionSearchListActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String POS_ADDRESS = "address";
	public static final String POS_NAME = "name";
	public static final String LATITUDE_E6 = "latitudeE6";
	public static final String LONGITUDE_E6 = "longitudeE6";
	public static final String GET_CITY = "get_city";
	/**
	 * Result code passed to setResult when a place is picked; the caller recognises this result by
	 * comparing resultCode against it.
	 */
	public static final Integer POSITION_RESULT = 40021;
	private PullToRefreshListView listView;
	private ProductListSearchAdapter adapter;
	/**
	 * One-based page number sent as pageNum. Text changes and pull-down reset it to 1 and pull-up
	 * increments it, and notifyAdapter reads it to tell a first page from a later one.
	 */
	private int current_page = 1;
	private EditText editText;
	private PoiSearch mPoiSearch;
	/**
	 * Taken from the GET_CITY extra; when blank, searches use the city of the last known location
	 * instead.
	 */
	private String city;
	private TextView tv_tip;
	/**
	 * Builds the launch intent from the application context, carrying the city to search in; a
	 * blank or null city makes every search depend on a location fix.
	 */
	public static Intent newIntent(String city) {
		Intent intent = new Intent(GlobalContext.getInstance(), PositionSearchListActivity.class);
		intent.putExtra(GET_CITY, city);
		return intent;
	}

	private LocationClient mLocationClient = null;
	/**
	 * Its callbacks are empty, so fixes are never handled here; searches read getLastKnownLocation
	 * from the client instead.
	 */
	private BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_list);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		// getExtras() is dereferenced directly, so the activity expects to be started with an
		// extras bundle, as newIntent provides.
		city = getIntent().getExtras().getString(GET_CITY);
		initView();
		mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume so the keyboard is up whenever the screen returns, since
		// typing is what starts a search.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// BOTH enables pull-down, which reloads page 1 through refershData, and pull-up, which
		// asks for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshHelper.initIndicator(listView);
		PullToRefreshHelper.initIndicatorStart(listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refershData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a city and before the first fix there is no city to search in.
				if (StringUtil.isBlank(city) && mLocationClient.getLastKnownLocation() == null) {
					listView.onRefreshComplete();
					return;
				}
				// The page number is advanced before the request, so a failed or empty page still
				// leaves current_page one higher; a pull-down refresh or a new keyword resets it to 1.
				current_page++;
				if (StringUtil.isBlank(city)) {
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(mLocationClient.getLastKnownLocation().getCity())
							.keyword(editText.getText().toString())
							.pageCapacity(10).pageNum(current_page));
				} else {
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(city)
							.keyword(editText.getText().toString())
							.pageCapacity(10).pageNum(current_page));
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// The row's PoiInfo supplies the name, the address and the latitude and
					// longitude doubles, which the caller reads back under the POS_NAME,
					// POS_ADDRESS, LATITUDE_E6 and LONGITUDE_E6 keys.
					PoiInfo info = (PoiInfo) adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra(POS_NAME, info.name);
					intent.putExtra(POS_ADDRESS, info.address);
					intent.putExtra(LATITUDE_E6, info.location.latitude);
					intent.putExtra(LONGITUDE_E6, info.location.longitude);
					setResult(POSITION_RESULT, intent);
					finish();
				}
			}
		});
		editText = (EditText) findViewById(R.id.editText);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke clears the list and searches the new keyword from page 1.
				if (adapter != null)
					adapter.clear();
				current_page = 1;
				// Without a city and before the first fix there is no city to search in.
				if (StringUtil.isBlank(city) && mLocationClient.getLastKnownLocation() == null)
					return;
				if (StringUtil.isBlank(city)) {
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(mLocationClient.getLastKnownLocation().getCity())
							.keyword(editText.getText().toString())
							.pageCapacity(10).pageNum(current_page));
				} else {
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(city)
							.keyword(editText.getText().toString())
							.pageCapacity(10)
							.pageNum(current_page));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * Starts over on page 1 with the current keyword. Unlike the text-change path, it ends the
	 * pull indicator itself when no city is available, because no response will arrive to do it.
	 */
	public void refershData() {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		current_page = 1;
		// Without a city and before the first fix there is no city to search in.
		if (StringUtil.isBlank(city) && mLocationClient.getLastKnownLocation() == null) {
			listView.onRefreshComplete();
			return;
		}
		if (StringUtil.isBlank(city)) {
			mPoiSearch.searchInCity((new PoiCitySearchOption())
					.city(mLocationClient.getLastKnownLocation().getCity())
					.keyword(editText.getText().toString())
					.pageCapacity(10).pageNum(current_page));
		} else {
			mPoiSearch.searchInCity((new PoiCitySearchOption())
					.city(city)
					.keyword(editText.getText().toString())
					.pageCapacity(10)
					.pageNum(current_page));
		}
	}

	/**
	 * Only onGetPoiResult is used, and detail and indoor results are ignored. Each result's list
	 * is passed on as it is, and notifyAdapter handles a null list.
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			List<PoiInfo> poi = result.getAllPoi();
			notifyAdapter(poi);
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

		}
	};


	/**
	 * Shows one page of results. Example: page 1 with 10 places creates the adapter, a pull-up
	 * then requests page 2 and its 10 places are appended for 20 rows, and if page 3 comes back
	 * empty the method returns early and the 20 rows stay.
	 */
	private void notifyAdapter(List<PoiInfo> poiInfos) {
		// Called first so the pull indicator stops for every response, including empty ones.
		listView.onRefreshComplete();
		// An empty first page hides the list and shows the tip; an empty later page (pulled up past
		// the last) keeps the results already shown.
		if ((poiInfos == null || poiInfos.size() == 0) && current_page > 1)
			return;
		if (poiInfos == null || poiInfos.size() == 0) {
			tv_tip.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}
		tv_tip.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The adapter is made once and afterwards only appended to; clearing it on refresh or on a
		// new keyword is what keeps pages of different searches from mixing.
		if (adapter == null) {
			adapter = new ProductListSearchAdapter(getApplicationContext(), poiInfos);
			listView.setAdapter(adapter);
		} else {
			adapter.addAll(poiInfos);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates started in onCreate so the client does not keep running after
		// the screen closes.
		mLocationClient.stop();
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}
	}
}
