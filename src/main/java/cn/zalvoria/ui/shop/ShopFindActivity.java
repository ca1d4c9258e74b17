/*
 * Runs a product search screen: typing or tapping a saved or hot keyword sends a search request,
 * and the reply switches the page from a keyword panel to tabbed results. Past queries are kept
 * through ListDataSave under SHOP_FIND_HISTORY and drawn as tappable chips, and up to six hot
 * keywords fetched from the server are drawn the same way. Results live in three fragments (all,
 * plat, person) that share one container and are switched by hiding all three and then adding or
 * showing one in a single transaction. The fragment fields are the shared state: each stays null
 * until its tab is first opened, and is restored by tag after recreation.
 */
package cn.zalvoria.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.KeyBoardUtils;
import cn.zalvoria.app.util.ListDataSave;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.app.widget.layout.FlowLayout;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.KeywordResp;
import cn.zalvoria.entity.SearchResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索
 */
public class ShopFindActivity extends BaseFragmentActivity implements
		View.OnClickListener
{
	private View view_back;
	private Expert expert;
	private EditTextWithDel et_search;
	private RelativeLayout lay_history;
	private LinearLayout lay_hot, lay_tag, lay_all, lay_plat, lay_person;
	private FlowLayout flow_history, flow_hot;
	private TextView tv_all, tv_plat, tv_person;
	private View line_all, line_plat, line_person;
	/**
	 * Name given to ListDataSave for stored history, and also the preferences file that the
	 * history delete button wipes.
	 */
	private static final String SHOP_FIND = "shop_find";
	private static final String SHOP_FIND_HISTORY = "shop_find_history";
	private ListDataSave listDataSave;
	/**
	 * Search history as loaded by getHistory, oldest first; getSearchData appends to it and saves
	 * the whole list.
	 */
	private List<String> historys;
	/**
	 * Starts empty so getTag has a list to read; getTagData replaces it with the server's keyword
	 * list.
	 */
	private List<KeywordResp.KeywordsList> string_hot;
	private ImageView img_hint;
	/**
	 * Time of the last accepted search, used by the editor action listener to drop repeat submits.
	 */
	private long lastSearchTime;
	private FrameLayout shop_fragment;
	private FindAllFragment findAllFragment;
	private FindPlatFragment findPlatFragment;
	private FindPersonFragment findPersonFragment;

	/**
	 * Builds the launch intent from the application-wide context held by GlobalContext.
	 */
	public static Intent newIntent()
	{
		Intent intent = new Intent(GlobalContext.getInstance(),
				ShopFindActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null cached expert makes both getTagData and getSearchData skip their requests, so the
		// page then shows only local history.
		expert = WCache.getCacheExpert();
		listDataSave = new ListDataSave(ShopFindActivity.this, SHOP_FIND);
		FragmentManager fManager = getSupportFragmentManager();
		// After recreation, the fragment manager already holds fragments added under these tags.
		// Without re-binding them, onClick would add a second copy to the container instead of
		// showing the existing one.
		if (savedInstanceState != null)
		{
			findAllFragment = (FindAllFragment) fManager
					.findFragmentByTag("findAllFragment");
			findPlatFragment = (FindPlatFragment) fManager
					.findFragmentByTag("findPlatFragment");
			findPersonFragment = (FindPersonFragment) fManager
					.findFragmentByTag("findPersonFragment");
		}
		string_hot = new ArrayList<KeywordResp.KeywordsList>();
		setContentView(R.layout.activity_shop_find);
		// initView must run before getTagData, because the keyword response writes into flow_hot,
		// which initView looks up.
		initView();
		getTagData();
		KeyBoardUtils.openKeybord(et_search, ShopFindActivity.this);
	}

	private void initView()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_history_del).setOnClickListener(this);
		shop_fragment = (FrameLayout) findViewById(R.id.shop_fragment);
		lay_history = (RelativeLayout) findViewById(R.id.lay_history);
		lay_hot = (LinearLayout) findViewById(R.id.lay_hot);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_plat = (TextView) findViewById(R.id.tv_plat);
		tv_person = (TextView) findViewById(R.id.tv_person);
		line_all = findViewById(R.id.line_all);
		line_plat = findViewById(R.id.line_plat);
		line_person = findViewById(R.id.line_person);
		lay_all = (LinearLayout) findViewById(R.id.lay_all);
		lay_all.setOnClickListener(this);
		lay_plat = (LinearLayout) findViewById(R.id.lay_plat);
		lay_plat.setOnClickListener(this);
		lay_person = (LinearLayout) findViewById(R.id.lay_person);
		lay_person.setOnClickListener(this);
		lay_tag = (LinearLayout) findViewById(R.id.lay_tag);
		flow_history = (FlowLayout) findViewById(R.id.flow_history);
		flow_hot = (FlowLayout) findViewById(R.id.flow_hot);
		img_hint = (ImageView) findViewById(R.id.img_hint);
		view_back = findViewById(R.id.view_back);
		// Setting this at creation starts the two second search cool-down from the moment the
		// screen opens.
		lastSearchTime = System.currentTimeMillis();
		et_search = (EditTextWithDel) findViewById(R.id.et_search);
		et_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// Action id 3 is the IME search action and 0 is the unspecified action,
						// which some keyboards send for Enter. The 2000 ms window is measured from
						// lastSearchTime, which initView sets to the creation time. So a search
						// submitted within two seconds of opening the screen, or of the previous
						// search, is ignored.
						if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
								&& (System.currentTimeMillis() - lastSearchTime) > 2000)
						{
							getSearchData();
							et_search.clearFocus();
							lastSearchTime = System.currentTimeMillis();
						}
						// Returning false lets the editor go on with its default handling of the
						// action.
						return false;
					}
				});
		et_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Only an emptied or blank box resets the page. It hides results and the hint and
				// shows history and hot keywords again; flow_history is cleared first because
				// getHistory only appends chips.
				if (StringUtil.isBlank(s.toString()))
				{
					lay_tag.setVisibility(View.GONE);
					lay_history.setVisibility(View.VISIBLE);
					lay_hot.setVisibility(View.VISIBLE);
					img_hint.setVisibility(View.GONE);
					shop_fragment.setVisibility(View.GONE);
					flow_history.removeAllViews();
					getHistory();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// Fills the history chips once at startup, before any text has been typed.
		getHistory();
	}

	// 标签
	public void getTag()
	{
		// Draws at most six chips: with ten keywords only indexes 0 to 5 are shown, and with three
		// keywords all three are. Chips are appended without clearing flow_hot.
		for (int i = 0; i < 6 && i < string_hot.size(); i++)
		{
			TextView btn_tag = new TextView(ShopFindActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AndroidUtil.dip2px(100), AndroidUtil.dip2px(40));
			params.setMargins(AndroidUtil.dip2px(8), AndroidUtil.dip2px(20),
					AndroidUtil.dip2px(8), AndroidUtil.dip2px(20));
			btn_tag.setLayoutParams(params);
			btn_tag.setGravity(Gravity.CENTER);
			btn_tag.setTextSize(13);
			btn_tag.setText(string_hot.get(i).getKeywords());
			btn_tag.setBackgroundDrawable(getResources().getDrawable(
					(R.drawable.btn_hot_selector)));
			btn_tag.setTextColor(Color.rgb(48,48,48));
			final int index = i;
			btn_tag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Putting a non-blank keyword in the box does not trigger the blank-text reset
					// in the text watcher, so the search below runs against this text.
					et_search.setText(string_hot.get(index).getKeywords());
					getSearchData();
				}
			});
			flow_hot.addView(btn_tag);
		}
	}

	// 历史纪录
	private void getHistory()
	{
		// Reloads the list on every call, so historys always mirrors what ListDataSave holds right
		// now.
		historys = listDataSave.getDataList(SHOP_FIND_HISTORY);
		if (historys != null && historys.size() > 0)
		{
			lay_history.setVisibility(View.VISIBLE);
			view_back.setVisibility(View.GONE);
			// With more than five entries, only the newest five are drawn, newest first. For 8
			// entries, i runs 7, 6, 5, 4, 3 and stops when i reaches 2, which is size minus 6.
			if (historys.size() > 5)
			{
				for (int i = historys.size() - 1; i > historys.size() - 6; i--)
				{
					TextView tv_history = new TextView(ShopFindActivity.this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							AndroidUtil.dip2px(20));
					params.setMargins(AndroidUtil.dip2px(10),
							AndroidUtil.dip2px(20), AndroidUtil.dip2px(10),
							AndroidUtil.dip2px(20));
					tv_history.setLayoutParams(params);
					tv_history.setGravity(Gravity.CENTER);
					tv_history.setTextSize(12);
					tv_history.setText(historys.get(i));
					tv_history.setTextColor(Color.rgb(155, 155, 155));
					final int index = i;
					tv_history.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							et_search.setText(historys.get(index));
							getSearchData();
						}
					});
					flow_history.addView(tv_history);
				}
			} else
			{
				// With five or fewer entries, all are drawn in stored order, so the oldest comes
				// first.
				for (int i = 0; i < historys.size(); i++)
				{
					TextView tv_history = new TextView(ShopFindActivity.this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							AndroidUtil.dip2px(20));
					params.setMargins(AndroidUtil.dip2px(10),
							AndroidUtil.dip2px(20), AndroidUtil.dip2px(10),
							AndroidUtil.dip2px(20));
					tv_history.setLayoutParams(params);
					tv_history.setGravity(Gravity.CENTER);
					tv_history.setTextSize(12);
					tv_history.setText(historys.get(i));
					tv_history.setTextColor(Color.rgb(155, 155, 155));
					final int index = i;
					tv_history.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							et_search.setText(historys.get(index));
							getSearchData();
						}
					});
					flow_history.addView(tv_history);
				}
			}
		} else
		{
			// With no history, the history panel is hidden and view_back is shown in its place.
			lay_history.setVisibility(View.GONE);
			view_back.setVisibility(View.VISIBLE);
		}
	}

	// 搜索
	public void getSearchData()
	{
		// The query is read from the box at call time, so callers set the text first and then call
		// this.
		if (expert != null)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("desc", et_search.getText().toString());
			params.put("type", "3");
			params.put("page_id", "1");
			// The query is saved to history before the request is sent, so it is kept even if the
			// request fails. Repeated and blank queries are stored as separate entries.
			historys.add(et_search.getText().toString());
			listDataSave.setDataList(SHOP_FIND_HISTORY, historys);
			KeyBoardUtils.closeKeybord(et_search, ShopFindActivity.this);
			// The error listener below is empty, so a network failure gives no feedback and the
			// page stays as it was.
			PublicReq.request("https://api.petshop.example/v1/b/expert-product/search-expert-product",
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);//强制隐藏键盘
							SearchResp respData = GsonHelper.parseObject(
									response, SearchResp.class);
							if (respData != null && respData.isSuccess())
							{
								// Only a parsed, successful reply reaches updateView; anything
								// else shows a generic data error toast.
								updateView(respData.getAllProduct());
							} else
							{
								ToastUtil.showError(R.string.network_data_error);
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
						}
					}, params);
		}
	}

	// 加载View
	private void updateView(SearchResp.AllProduct allProduct)
	{
		// Old results are cleared in every fragment that already exists, even when the new reply
		// turns out to be empty.
		if (findAllFragment != null)
		{
			findAllFragment.clear();
		}
		if (findPlatFragment != null)
		{
			findPlatFragment.clear();
		}
		if (findPersonFragment != null)
		{
			findPersonFragment.clear();
		}
		if (allProduct == null)
		{
			lay_tag.setVisibility(View.GONE);
			lay_history.setVisibility(View.GONE);
			lay_hot.setVisibility(View.VISIBLE);
			// A reply with no product object is handled like an empty result: the hint image and
			// hot keywords are shown.
			img_hint.setVisibility(View.VISIBLE);
		} else if (((allProduct.getExpertProduct() != null && allProduct
				.getExpertProduct().size() != 0)
				|| (allProduct.getPlatProduct() != null && allProduct
						.getPlatProduct().size() != 0) || (allProduct
				.getScenicList() != null && allProduct.getScenicList().size() != 0)))
		{
			lay_history.setVisibility(View.GONE);
			lay_hot.setVisibility(View.GONE);
			img_hint.setVisibility(View.GONE);
			lay_tag.setVisibility(View.VISIBLE);
			shop_fragment.setVisibility(View.VISIBLE);
			// performClick runs onClick at once. That selects the first tab and creates
			// findAllFragment if needed, so by the next check the field is normally set and the
			// else branch updates its query.
			lay_all.performClick();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			hideFragments(transaction);
			// The new-fragment branch mirrors the one in onClick, so the fragment is created and
			// wired the same way either way.
			if (findAllFragment == null)
			{
				findAllFragment = FindAllFragment.newFragment(et_search
						.getText().toString());
				transaction.add(R.id.shop_fragment, findAllFragment,
						"findAllFragment");
				findAllFragment
						.setTagClickListener(new FindAllFragment.TagClickListener()
						{
							@Override
							public void onClickListener(View v, int type)
							{
								if (type == FindAllFragment.TYPE_PLAT)
								{
									lay_plat.performClick();
								} else if (type == FindAllFragment.TYPE_PERSON)
								{
									lay_person.performClick();
								}
							}
						});
			} else
			{
				findAllFragment.setSearch(et_search.getText().toString());
				transaction.show(findAllFragment);
			}
			// Committing with state loss allowed means the change is not refused when the reply
			// arrives after the activity state was saved.
			transaction.commitAllowingStateLoss();
		} else
		{
			lay_history.setVisibility(View.GONE);
			lay_hot.setVisibility(View.VISIBLE);
			lay_tag.setVisibility(View.GONE);
			img_hint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every click, including back and history delete, opens a transaction that hides all
		// result fragments and commits it at the end.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		hideFragments(transaction);
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_history_del:
				historys.clear();
				// Clears every key in the private preferences file named by SHOP_FIND, the same
				// name passed to ListDataSave. getHistory then hides the history panel because no
				// entries are left.
				SharedPreferences sharedPreferences = getSharedPreferences(
						SHOP_FIND, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.apply();
				getHistory();
				break;
			case R.id.lay_all:
				togglePage(1);
				if (findAllFragment == null)
				{
					findAllFragment = FindAllFragment.newFragment(et_search
							.getText().toString());
					transaction.add(R.id.shop_fragment, findAllFragment,
							"findAllFragment");
					findAllFragment
							.setTagClickListener(new FindAllFragment.TagClickListener()
							{
								@Override
								public void onClickListener(View v, int type)
								{
									if (type == FindAllFragment.TYPE_PLAT)
									{
										lay_plat.performClick();
									} else if (type == FindAllFragment.TYPE_PERSON)
									{
										lay_person.performClick();
									}
								}
							});
				} else
				{
					// An existing all-results fragment is shown without a new query here;
					// updateView is where its search text is refreshed.
					transaction.show(findAllFragment);
				}
				break;
			case R.id.lay_plat:
				togglePage(2);
				if (findPlatFragment == null)
				{
					findPlatFragment = FindPlatFragment.newFragment(et_search
							.getText().toString());
					transaction.add(R.id.shop_fragment, findPlatFragment,
							"findPlatFragment");
				} else
				{
					// The plat and person fragments get the current box text each time they are
					// shown, so switching tabs after a new search shows matching results.
					findPlatFragment.setSearch(et_search.getText().toString());
					transaction.show(findPlatFragment);
				}
				break;
			case R.id.lay_person:
				togglePage(3);
				if (findPersonFragment == null)
				{
					findPersonFragment = FindPersonFragment.newFragment(et_search
							.getText().toString());
					transaction.add(R.id.shop_fragment, findPersonFragment,
							"findPersonFragment");
				} else
				{
					findPersonFragment.setSearch(et_search.getText().toString());
					transaction.show(findPersonFragment);
				}
				break;
		}
		transaction.commitAllowingStateLoss();
	}

	// 结果标签页切换
	private void togglePage(int page)
	{
		tv_all.setTextColor(Color.rgb(117, 119, 121));
		tv_plat.setTextColor(Color.rgb(117, 119, 121));
		tv_person.setTextColor(Color.rgb(117, 119, 121));
		line_all.setVisibility(View.GONE);
		line_plat.setVisibility(View.GONE);
		line_person.setVisibility(View.GONE);
		switch (page)
		{
			case 1:
				tv_all.setTextColor(Color.rgb(249, 100, 104));
				line_all.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_plat.setTextColor(Color.rgb(249, 100, 104));
				line_plat.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_person.setTextColor(Color.rgb(249, 100, 104));
				line_person.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 隐藏fragment
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		if (findAllFragment != null)
		{
			transaction.hide(findAllFragment);
		}
		if (findPlatFragment != null)
		{
			transaction.hide(findPlatFragment);
		}
		if (findPersonFragment != null)
		{
			transaction.hide(findPersonFragment);
		}
	}

	// 搜索热词
	public void getTagData()
	{
		if (expert != null)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			PublicReq.request("https://api.petshop.example/v1/b/expert-product/get-search-keywords",
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							KeywordResp respData = GsonHelper.parseObject(
									response, KeywordResp.class);
							if (respData != null && respData.isSuccess())
							{
								string_hot = respData.getKeywordsList();
								getTag();
							} else
							{
								ToastUtil.showError(R.string.network_data_error);
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{

						}
					}, params);
		}
	}
}
