/*
 * Shows a shop screen with two child fragment tabs, platform products and expert products,
 * switched by clicking two title labels. Each click in onClick builds one child transaction. It
 * hides both children, then adds the chosen one under a tag on first use or shows it again, and
 * records the choice in type. onResume and the popup dismiss listener read type to re-select the
 * same tab. Scroll callbacks from each child slide the header row away or bring it back, and on
 * resume a request refreshes the cart badge count.
 */
package cn.zalvoria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.Arithmetic;
import cn.zalvoria.app.util.FileUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CircleTextView;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.RedDotNumResp;
import cn.zalvoria.entity.ShareData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.popup.SharePopupWindow;
import cn.zalvoria.ui.popup.ShopMorePopupWindow;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.ShopExpertFragment;
import cn.zalvoria.ui.shop.ShopFindActivity;
import cn.zalvoria.ui.shop.ShopFragmentActivity;
import cn.zalvoria.ui.shop.ShopPlatformFragment;
import cn.zalvoria.ui.shop.ShopProductCartActivity;
import cn.zalvoria.ui.user.UserOriginalImgActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShopFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout lay_search;
	private ImageButton btn_cart, btn_more;
	/**
	 * Read from WCache on creation and again on every resume; the badge request and the QR item
	 * both read it at use time.
	 */
	private Expert expert = null;
	private RelativeLayout lay_main, lay_tag, layout1;
	private ImageView img_down;
	private TextView tv_platfrom, tv_expert;
	/**
	 * 1 means the platform tab and 2 the expert tab; onClick sets it, and performClick on the
	 * matching label uses it to restore the tab.
	 */
	private int type = 1;
	// 平台商品
	private ShopPlatformFragment platformFragment;
	// 适配专家商品
	private ShopExpertFragment expertFragment;
	private View view;
	// 分享
	private SharePopupWindow sharePopupWindow;
	// 更多
	private ShopMorePopupWindow morePopupWindow;
	private FileUtils fileUtils;
	private CircleTextView tv_bage_cart;
	protected String cate;
	/**
	 * Whether the header has been slid away for the platform list (type_down) or the expert list
	 * (type_down_person); each is cleared when its list's first row is back at the top.
	 */
	private boolean type_down = false;
	private boolean type_down_person = false;
	private FrameLayout shop_Fragment;
	/**
	 * Time in milliseconds of the last slide started by either list, because both listeners share
	 * it; a repeat slide is allowed only after 2000 ms have passed.
	 */
	private long lastSlideTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		FragmentManager fManager = getChildFragmentManager();
		// After re-creation the child manager already holds fragments under these tags, and
		// onClick adds a new one only when the field is null, so this lookup prevents duplicate
		// children.
		if (savedInstanceState != null) {//重建时取回已添加的fragment
			platformFragment = (ShopPlatformFragment) fManager
					.findFragmentByTag("platformFragment");
			expertFragment = (ShopExpertFragment) fManager
					.findFragmentByTag("expertFragment");
		}
		fileUtils = new FileUtils(getActivity().getApplicationContext());
		view = inflater.inflate(R.layout.main_shop, container, false);
		expert = WCache.getCacheExpert();
		// Paired with the unregister call in onDestroy.
		registerBoradcastReceiver();
		// initView ends with a platform label click that runs onClick, and that branch does not
		// touch the popups, so initPopup can come after it.
		initView();
		initPopup();
		// The shop URL is appended to the share text and also set as the share link;
		// configShareContent builds the share popup from this data.
		String url = expert.getShop_url();
		ShareData shareData = new ShareData();
		shareData.setContent("我在"+ "汪汪星球"
				+ "，在这里为你提供最便宜的旅行产品，最优质的旅行服务，让你玩的更好，快来找我吧。"+url);
		shareData.setPic(expert.getExpert_icon());
		shareData.setTitle("汪汪星球");
		shareData.setUrl(url);
		configShareContent(shareData);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		expert = WCache.getCacheExpert();
		try {
			// performClick runs onClick again for the stored tab, which hides both children, shows
			// that one and restores the label colours; exceptions here are only printed.
			getRedDotNum();
			if (type == 1) {
				tv_platfrom.performClick();

			} else {
				tv_expert.performClick();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 徽标数
	 * 
	 * @param rum
	 */
	private void updateRedhot(RedDotNumResp.RedNum rum) {
		// The badge shows only a non-blank count that parses to more than zero. For example "3"
		// shows "3", while "0", a blank string or a null rum hide it and clear its text.
		if (rum != null && StringUtil.isNotBlank(rum.getCart())) {
			int cNum = Integer.parseInt(rum.getCart());
			if (cNum > 0) {
				tv_bage_cart.setText(rum.getCart());
				tv_bage_cart.setVisibility(View.VISIBLE);
			} else {
				tv_bage_cart.setText("");
				tv_bage_cart.setVisibility(View.GONE);
			}
		} else {
			tv_bage_cart.setText("");
			tv_bage_cart.setVisibility(View.GONE);
		}
	}

	/**
	 * 徽标数
	 */
	private void getRedDotNum() {

		// Nothing is sent when no expert is cached. A parse result that is null or not successful
		// hides the badge, and the empty error listener leaves the badge as it was.
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			PublicReq.request("https://api.sample-store.example/v1/b/expert-product/get-num",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							RedDotNumResp respData = GsonHelper.parseObject(
									response, RedDotNumResp.class);
							if (respData != null) {
								if (respData.isSuccess()) {
									updateRedhot(respData.getNum());
								} else {
									updateRedhot(null);
								}
							} else {
								updateRedhot(null);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, params);

		}
	}

	/**
	 * 初始化popup
	 */
	private void initPopup() {
		morePopupWindow = new ShopMorePopupWindow(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing any item first hides the arrow indicator shown by the more button.
				img_down.clearAnimation();
				img_down.setVisibility(View.GONE);
				switch (v.getId()) {
				case R.id.lay_share:
					// The share popup exists only if configShareContent received non-null data;
					// otherwise this item does nothing and the more popup stays open.
					if (sharePopupWindow != null) {
						sharePopupWindow.showAtLocation(lay_main,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						morePopupWindow.dismissPop();
					}
					break;
				case R.id.lay_qr:
					String qrCodeUrl = "https://api.sample-store.example/v1/b/expert-product/expert-q-r-code?expert_id=" + expert.getId();
					// The cached QR file name is the MD5 of the QR URL plus ".png". If that file
					// exists in the storage directory, the viewer opens the local path; otherwise
					// it loads the remote URL.
					String qrCacheUrl = Arithmetic.getMD5Str(qrCodeUrl) + ".png";
					if (fileUtils.isFileExists(qrCacheUrl)) {
						startActivity(UserOriginalImgActivity.newIntent(fileUtils.getStorageDirectory() + File.separator + qrCacheUrl,
								true, "汪汪星球", 0));
					} else {
						startActivity(UserOriginalImgActivity.newIntent(qrCodeUrl, 0));
					}
					morePopupWindow.dismissPop();
					break;
				case R.id.lay_decorate:
					startActivity(ShopFragmentActivity.newIntent());
					morePopupWindow.dismissPop();
					break;
				}
			}
		});
		// Any dismissal re-clicks the current tab label, which runs a fresh transaction showing
		// that child again.
		morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img_down.clearAnimation();
				img_down.setVisibility(View.GONE);
				if (type == 1) {
					tv_platfrom.performClick();

				} else {
					tv_expert.performClick();
				}
			}
		});
	}
	
	/**
	 * 分享
	 * 
	 * @param shareData
	 */
	private void configShareContent(ShareData shareData) {

		// With null data no share popup is created, so sharePopupWindow stays null. The listener
		// only shows a toast for failure, success or cancel.
		if (shareData != null) {
			sharePopupWindow = new SharePopupWindow(getActivity());
			sharePopupWindow
					.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action,
								Throwable throwable) {
							ToastUtil.showMes("分享失败");
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> hashMap) {
							ToastUtil.showMes("分享成功");
						}

						@Override
						public void onCancel(Platform platform, int action) {
							ToastUtil.showMes("取消分享");
						}
					});
			sharePopupWindow.initShareParams(shareData);
			sharePopupWindow.showShareWindow();
		}

	}

	private void initView() {
		shop_Fragment = (FrameLayout) view.findViewById(R.id.shop_fragment);
		lay_tag = (RelativeLayout) view.findViewById(R.id.lay_tag);
		layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
		lay_search = (LinearLayout) view.findViewById(R.id.lay_search);

		lay_search.setOnClickListener(this);
		img_down = (ImageView) view.findViewById(R.id.img_more_down);
		tv_platfrom = (TextView) view.findViewById(R.id.tv_platfrom);
		tv_expert = (TextView) view.findViewById(R.id.tv_expert);
		tv_platfrom.setOnClickListener(this);
		tv_expert.setOnClickListener(this);
		btn_cart = (ImageButton) view.findViewById(R.id.btn_cart);
		btn_cart.setOnClickListener(this);
		// The drawable is swapped on press and release for a pressed look; returning false lets
		// the normal click still reach onClick.
		btn_cart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_cart.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shoppingcart_selected));
					break;
				case MotionEvent.ACTION_UP:
					btn_cart.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.cart));
					break;
				}
				return false;
			}
		});
		lay_main = (RelativeLayout) view.findViewById(R.id.lay_main);
		tv_bage_cart = (CircleTextView) view.findViewById(R.id.tv_bage_cart);
		btn_more = (ImageButton) view.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		btn_more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						btn_more.setImageResource(R.drawable.more_selected);
						break;
					case MotionEvent.ACTION_UP:
						btn_more.setImageResource(R.drawable.moreaction);
						break;
				}
				return false;
			}
		});
		// Selects the platform tab when the view is first built.
		tv_platfrom.performClick();
	}

	@Override
	public void onClick(View v) {
		// Every click opens a transaction that hides both children first. For search, cart and
		// more, the children stay hidden until a tab label is clicked again, as onResume and the
		// more popup's dismiss listener do.
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		hideFragments(transaction);
		switch (v.getId()) {
		case R.id.lay_search:
			startActivity(ShopFindActivity.newIntent());
			break;
		case R.id.btn_cart:
			startActivity(ShopProductCartActivity.newIntent());
			break;
		case R.id.btn_more:
			// Toggles the arrow: if visible it is hidden, otherwise it fades in over 500 ms and
			// fillAfter keeps it opaque. The popup is shown under lay_tag in both cases.
			if (img_down.getVisibility() == View.VISIBLE) {
				img_down.clearAnimation();
				img_down.setVisibility(View.GONE);
			} else {
				img_down.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(500);
				alphaAnimation.setFillAfter(true);
				img_down.startAnimation(alphaAnimation);
			}
			morePopupWindow.showPop(lay_tag);
			break;
		case R.id.tv_platfrom:
			// The selected label gets alpha 255 and the other 153, about 60 percent opacity.
			tv_platfrom.setTextColor(Color.argb(255, 255, 255, 255));
			tv_expert.setTextColor(Color.argb(153, 255, 255, 255));
			if (platformFragment == null) {
				platformFragment = new ShopPlatformFragment();
				// Seeds the slide timer when the platform child is first created.
				lastSlideTime = System.currentTimeMillis();
				platformFragment
						.setScrollListener(new ShopPlatformFragment.ScrollListener() {

							@Override
							public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,
												 int totalItemCount,GridView gridView) {
								// Only the case where the first visible row is index 0 is handled.
								// If its top is at or below 0 the header returns; otherwise a
								// slide starts when the flag is false or more than 2000 ms have
								// passed. For example, a top of -40 with the flag false starts a
								// slide and sets the flag, and later scroll events within 2 s are
								// ignored.
								if (view != null && visibleItemCount > 0) {
									if (firstVisibleItem == 0) {
										//第一个item的top>=0时，将移动的layout恢复
										if (view.getChildAt(0).getTop() >= 0) {
											lay_main.clearAnimation();
											layout1.setVisibility(View.VISIBLE);
											type_down = false;
										} else {
											if (System.currentTimeMillis()
													- lastSlideTime > 2000
													|| !type_down) {
												type_down = true;
												lastSlideTime = System
														.currentTimeMillis();
												lay_main.clearAnimation();
												// Moves lay_main up from 0 to minus the header
												// height over 300 ms. At the end the header is set
												// to GONE and the animation is cleared, so the
												// layout takes the header's space without keeping
												// the offset.
												TranslateAnimation animation = new TranslateAnimation(
														0, 0, 0,
														-layout1
																.getHeight());
												animation.setDuration(300);
												lay_main.setAnimation(animation);
												animation
														.setAnimationListener(new Animation.AnimationListener() {

															@Override
															public void onAnimationStart(
																	Animation animation) {

															}

															@Override
															public void onAnimationRepeat(
																	Animation arg0) {

															}

															@Override
															public void onAnimationEnd(
																	Animation arg0) {
																layout1.setVisibility(View.GONE);
																lay_main.clearAnimation();
															}
														});
											}
										}
									}
								}
							}
 
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {

							}
						});
				// This tag matches the lookup in onCreateView used after re-creation.
				transaction.add(R.id.shop_fragment, platformFragment,
						"platformFragment");
			} else {
				transaction.show(platformFragment);
			}
			type = 1;
			break;
		case R.id.tv_expert:
			tv_platfrom.setTextColor(Color.argb(153, 255, 255, 255));
			tv_expert.setTextColor(Color.argb(255, 255, 255, 255));
			if (expertFragment == null) {
				expertFragment = new ShopExpertFragment();
				// Same slide logic as the platform list, but with its own flag type_down_person;
				// only the timer is shared.
				transaction.add(R.id.shop_fragment, expertFragment,
						"expertFragment");
				expertFragment
						.setScrollListener(new ShopExpertFragment.ScrollListener() {
							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								if (view != null && visibleItemCount > 0) {
									if (firstVisibleItem == 0) {
										if (view.getChildAt(0).getTop() >= 0) {
											lay_main.clearAnimation();
											layout1.setVisibility(View.VISIBLE);
											type_down_person = false;

										} else {
											if (System.currentTimeMillis()
													- lastSlideTime > 2000
													|| !type_down_person) {
												type_down_person = true;
												lastSlideTime = System
														.currentTimeMillis();
												lay_main.clearAnimation();
												TranslateAnimation animation = new TranslateAnimation(
														0, 0, 0,
														-layout1
																.getHeight());
												animation.setDuration(300);
												lay_main.setAnimation(animation);
												animation
														.setAnimationListener(new Animation.AnimationListener() {

															@Override
															public void onAnimationStart(
																	Animation animation) {

															}

															@Override
															public void onAnimationRepeat(
																	Animation animation) {

															}

															@Override
															public void onAnimationEnd(
																	Animation arg0) {
																layout1.setVisibility(View.GONE);
																lay_main.clearAnimation();
															}
														});
											}
										}
									}
								}
							}

							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {

							}
						});
			} else {
				transaction.show(expertFragment);
			}
			type = 2;
			break;
		}
		// Allows the commit even after state has been saved, at the cost of the change possibly
		// not being restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only children already created are hidden, so the first click hides nothing.
		if (platformFragment != null) {
			transaction.hide(platformFragment);
		}

		if (expertFragment != null) {
			transaction.hide(expertFragment);
		}
	}

	/**
	 * 刷新数据广播
	 */
	private BroadcastReceiver mRefshDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The only effect of the broadcast is to set cate to "-1".
			if (intent.getAction().equals("UPDATE_PRODUCT_DATA")) {
				cate = "-1";

			}
		}

	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("UPDATE_PRODUCT_DATA");
		// 注册广播
		getActivity().registerReceiver(mRefshDataReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView.
		getActivity().unregisterReceiver(mRefshDataReceiver);
	}

	/**
	 * Callback carrying the clicked view and a product to add; this class declares it but does not
	 * call it.
	 */
	public interface OnAddCartListenter {
		void onAdd(View v, ProductResp.Product pInfo);
	}


}
