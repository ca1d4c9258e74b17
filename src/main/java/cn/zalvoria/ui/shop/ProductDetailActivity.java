/*
 * Shows one shop product for the cached expert: it loads the primary product, then its
 * sub-products, and fills an image pager, text sections, a type list and a buy bar from them.
 * onCreate reads the product id and the person flag from the intent. getPriProduct calls
 * getChildProduct only after a successful reply, so updateView runs before updateProductType and
 * sets experId for it. Both updates append images to the one imageViews list behind the pager, and
 * loadCount with switchTask starts a two-second slideshow. Buying first refreshes the expert's
 * data, then redirect checks the review state before opening the purchase screen.
 */
package cn.zalvoria.ui.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.ScrollView1;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductChildResp;
import cn.zalvoria.entity.ProductDetail;
import cn.zalvoria.entity.ProductPriResp;
import cn.zalvoria.entity.ProductType;
import cn.zalvoria.entity.ShareData;
import cn.zalvoria.net.RespData;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import cn.zalvoria.ui.popup.SharePopupWindow;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.layout.ExpandableLayout;
import cn.zalvoria.ui.user.UserOriginalImgActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城 -- 产品详情展示
 * 
 */
public class ProductDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra keys read in onCreate; newIntent writes the same strings as literals, so both
	 * spellings must stay equal.
	 */
	public static final String PRODUCT_ARG = "PRODUCT_ARG";
	public static final String PERSON_ARG = "PERSON_ARG";
	/**
	 * Result code handed back through setResult when either back button closes this screen.
	 */
	public static final int PRODUCT_RESULT = 10002;
	private TextView title;
	private RelativeLayout lay;
	private TextView floor;
	private TextView tv_price;
	private LinearLayout lay_service_desc;
	private Button btn_buy;
	private TextView tv_exp;
	private RelativeLayout lay_main;
	// 产品属性
	private LinearLayout lay_product_type;
	private ExpandableLayout expandableLayout;
	private ScrollView1 scrollView;
	private TextView tv_shop_price;
	private ViewPager viewPager;
	private List<NetworkImageView> imageViews;
	private ViewPagerAdapter adapter;
	private TextView num;
	private LinearLayout lay_service_detail;
	private LinearLayout lay_money_explain;
	private LinearLayout lay_instructions;
	private LinearLayout lay_directions;
	private LinearLayout lay_returns;

	private TextView tv_money_explain;
	private TextView tv_instructions;
	private TextView tv_directions;
	private TextView tv_returns;
	// 更多相关产品
	private Button btn_more_product;
	// 分享按钮
	private ImageButton btn_share;
	// 展示到商城按钮
	private ImageButton btn_show;
	private Button show_top;
	// 滚动后显示的顶部栏
	private RelativeLayout lay_top;
	private TextView btn_tel;
	private ImageView share_top;
	private RelativeLayout title1;
	private LinearLayout lay_buy;
	// 分享弹窗
	private SharePopupWindow sharePopupWindow;
	/**
	 * URL of the first carousel image, passed to the purchase screen in redirect; stays null when
	 * the product has no images.
	 */
	private String imgUrl;

	// 产品id
	private String productId;
	/**
	 * Read once in onCreate; initView, the scroll listener and updateView use it to show either
	 * the share and buy controls or the show-to-shop controls.
	 */
	private boolean isPerson;// 是否为个人设置过来的
	private Expert expert = null;
	/**
	 * Next 1-based page for the slideshow; static, so it is shared by every instance of this
	 * screen and keeps its value from one to the next.
	 */
	static int page_id = 1;
	private List<Button> buttons = null;
	/**
	 * Expert id of the loaded product, or "0" when the product has none; set in updateView and
	 * read by updateProductType, which builds the type list only for "0".
	 */
	private String experId;
	/**
	 * Counts finished loads before the slideshow starts: the first counted load raises it to 1,
	 * the second runs switchTask and raises it to 2.
	 */
	private int loadCount = 0;
	/**
	 * Set true by updateView when the product reports it needs an ID card and never set back to
	 * false here; passed on to the purchase screen.
	 */
	private Boolean hasIdCard = false;
	private Boolean isExpertPro = false;// 是否为达人自己的产品
	/**
	 * Expert id parsed from the product, 0 when blank; compared with the cached expert's id and
	 * passed to the purchase screen.
	 */
	private int expert_id;

	/**
	 * False until switchTask has run once, so its first run only schedules the next step and the
	 * pager first moves two seconds later.
	 */
	boolean slideshowStarted = false;// 是否轮播
	/**
	 * Shows page page_id - 1, advances page_id and wraps it to 1 once it passes the image count,
	 * then reposts itself for 2000 ms later. With three images it shows items 0, 1, 2, 0 and so
	 * on. The loop runs until onDestroy removes it from mHandler.
	 */
	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			if (slideshowStarted) {
				viewPager.setCurrentItem(page_id - 1);
				page_id++;
				if (page_id > imageViews.size()) {
					page_id = 1;
				}
			}
			slideshowStarted = true;
			mHandler.postDelayed(switchTask, 2000);
		}
	};
	/**
	 * Handler created on the main thread that carries the switchTask loop.
	 */
	Handler mHandler = new Handler();

	/**
	 * 跳转到产品界面展示页
	 * 
	 * @param product_id
	 */
	public static Intent newIntent(String product_id, boolean isPerson) {
		// Builds the intent from the application context, not an activity, so
		// FLAG_ACTIVITY_NEW_TASK is added; starting an activity from a non-activity context
		// requires it.
		Intent intent = new Intent(GlobalContext.getInstance(), ProductDetailActivity.class);
		intent.putExtra("PRODUCT_ARG", product_id);
		intent.putExtra("PERSON_ARG", isPerson);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product);
		// getExtras() must not be null here, so callers have to supply extras, as newIntent does.
		productId = getIntent().getExtras().getString(PRODUCT_ARG);
		// The cached expert supplies the id and token for every request; when it is null
		// getPriProduct sends nothing and the screen stays unfilled.
		expert = WCache.getCacheExpert();
		isPerson = getIntent().getBooleanExtra(PERSON_ARG, false);
		// initView must run before getPriProduct, because the response callbacks write into the
		// views it looks up.
		initView();
		getPriProduct();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Looks up every view, routes clicks to onClick and sets the controls for the person flag;
		// the pager starts with an empty image list that the load callbacks fill later.
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_tel = (TextView) findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		findViewById(R.id.back_top).setOnClickListener(this);
		// 判断显示分享还是展示到商城
		share_top = (ImageView) findViewById(R.id.share_top);
		share_top.setOnClickListener(this);
		lay = (RelativeLayout) findViewById(R.id.lay);
		title = (TextView) findViewById(R.id.title);
		title1 = (RelativeLayout) findViewById(R.id.title1);
		lay_top = (RelativeLayout) findViewById(R.id.lay_top);
		tv_price = (TextView) findViewById(R.id.tv_price);
		// 服务描述的泡泡
		lay_service_desc = (LinearLayout) findViewById(R.id.lay_service_desc);

		scrollView = (ScrollView1) findViewById(R.id.scrollView1);
		expandableLayout = (ExpandableLayout) findViewById(R.id.lay_type);
		tv_exp = (TextView) findViewById(R.id.tv_exp);
		lay_main = (RelativeLayout) findViewById(R.id.lay_main);
		lay_product_type = (LinearLayout) findViewById(R.id.lay_product_type);
		// 店铺参考的价格
		tv_shop_price = (TextView) findViewById(R.id.tv_shop_price);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imageViews = new ArrayList<NetworkImageView>();
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		num = (TextView) findViewById(R.id.num);
		floor = (TextView) findViewById(R.id.floor);

		// 产品详情
		lay_service_detail = (LinearLayout) findViewById(R.id.lay_service_detail);
		// 赔付说明
		lay_money_explain = (LinearLayout) findViewById(R.id.lay_money_explain);
		// 服务流程
		lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);
		// 服务须知
		lay_directions = (LinearLayout) findViewById(R.id.lay_directions);
		// 退款说明
		lay_returns = (LinearLayout) findViewById(R.id.lay_returns);

		tv_money_explain = (TextView) findViewById(R.id.tv_money_explain);
		tv_instructions = (TextView) findViewById(R.id.tv_instructions);
		tv_directions = (TextView) findViewById(R.id.tv_directions);
		tv_returns = (TextView) findViewById(R.id.tv_returns);

		btn_more_product = (Button) findViewById(R.id.btn_more_product);
		btn_more_product.setOnClickListener(this);
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		buttons = new ArrayList<Button>();

		btn_show = (ImageButton) findViewById(R.id.btn_show);
		btn_show.setOnClickListener(this);

		show_top = (Button) findViewById(R.id.show_top);
		show_top.setOnClickListener(this);
		lay_buy = (LinearLayout) findViewById(R.id.lay_buy);
		if (isPerson) {
			btn_show.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.GONE);
			lay_buy.setVisibility(View.GONE);
			// The scroll view's padding is cleared only in this mode; the other mode keeps the
			// padding from the layout.
			scrollView.setPadding(0, 0, 0, 0);
		} else {
			btn_show.setVisibility(View.GONE);
			btn_share.setVisibility(View.VISIBLE);
			lay_buy.setVisibility(View.VISIBLE);
		}
		// Swaps the two title bars at searchLayoutTop: past it lay_top replaces title1, above it
		// title1 returns. Each branch checks the current visibility first, so the swap happens
		// once per crossing, not on every scroll event. Until the window gains focus
		// searchLayoutTop is 0, so every scroll position counts as past it.
		scrollView.setOnScrollListener(new ScrollView1.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				if (scrollY >= searchLayoutTop) {
					if (title1.getVisibility() == View.VISIBLE) {
						lay_top.setVisibility(View.VISIBLE);
						if (isPerson) {
							share_top.setVisibility(View.GONE);
							show_top.setVisibility(View.VISIBLE);
						} else {
							share_top.setVisibility(View.VISIBLE);
							show_top.setVisibility(View.GONE);
						}
						title1.setVisibility(View.GONE);
					}
				} else if (scrollY < searchLayoutTop) {
					if (lay_top.getVisibility() == View.VISIBLE) {
						lay_top.setVisibility(View.GONE);
						title1.setVisibility(View.VISIBLE);
						if (isPerson) {
							btn_show.setVisibility(View.VISIBLE);
							btn_share.setVisibility(View.GONE);
						} else {
							btn_show.setVisibility(View.GONE);
							btn_share.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		// 切换轮播图时更新页码
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// A single image gets no counter; with more, it reads position plus one over the
				// total, e.g. page index 2 of 5 shows 3/5.
				if (imageViews.size() > 1) {
					num.setText((arg0 + 1) + "/" + imageViews.size());
				} else {
					num.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	// 获取顶部的title的高度
	private int searchLayoutTop;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Stored once the window has focus and layout is done, so title1's bottom edge is a
			// real position to compare scroll offsets against.
			searchLayoutTop = title1.getBottom();
		}
	}

	/**
	 * 配置分享弹窗初始信息
	 */
	private void configShareContent(ShareData shareData) {
		// Creates the popup only for non-null data and calls showShareWindow right after
		// initShareParams; until this runs sharePopupWindow stays null and the share clicks do
		// nothing.
		if (shareData != null) {
			sharePopupWindow = new SharePopupWindow(this);
			sharePopupWindow.initShareParams(shareData);
			sharePopupWindow.showShareWindow();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
		case R.id.back_top:
			setResult(PRODUCT_RESULT);
			finish();
			break;
		case R.id.btn_buy:// 立即购买
			// isDel comes from the product's status in updateView; before the product loads it is
			// false, so the click goes on to the expert sync.
			if (isDel) {
				ToastUtil.showError("该产品已下架");
			} else {
				syncExpertData();
			}

			break;
		case R.id.btn_share:// 分享
		case R.id.share_top:
			// The popup exists only after updateView has built the share data, so a click before
			// the product loads is ignored.
			if (sharePopupWindow != null) {
				sharePopupWindow.showAtLocation(lay_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.btn_show:// 展示到商城
		case R.id.show_top:
			// Confirmation dialog for publishing to the shop: OK starts MainActivity with the
			// argument "4" and closes the dialog, Cancel only closes it.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_ok, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView msg = (TextView) view.findViewById(R.id.msg);
			title.setText("提示");
			msg.setText("发布后将会进入产品审核，运营审核通过之后可在商城进行销售");
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(MainActivity.newIntent("4"));
					dialog.cancel();
				}
			});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			break;
		case R.id.btn_tel: {
			// The number was stored as the button's tag in updateView; the button is visible only
			// when that number is not blank.
			final String telNUm = (String) v.getTag();
			final AlertDialog telDialog = new AlertDialog.Builder(this).create();
			View telView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_ok, null);
			TextView telTitle = (TextView) telView.findViewById(R.id.title);
			TextView tel = (TextView) telView.findViewById(R.id.msg);
			telTitle.setText("提示");
			tel.setText("是否拨打电话" + telNUm);
			telDialog.setView(telView, 0, 0, 0, 0);
			telDialog.show();
			telView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					callPhone(telNUm);
					telDialog.cancel();
				}
			});
			telView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					telDialog.cancel();
				}
			});

			break;
		}
		}
	}

	/**
	 * Rereads the cached expert instead of using the field, so it sees what the cache holds after
	 * syncExpertData. Review state "20" opens the purchase screen unless the product belongs to
	 * this expert, "30" and "10" show a toast, and any other value or a null expert does nothing.
	 */
	private void redirect() {
		expert = WCache.getCacheExpert();
		if (expert != null) {
			if ("20".equals(expert.getCheck_expert())) {
				if (isExpertPro) {
					ToastUtil.showError("达人不能购买自己的产品");
				} else {
					startActivity(ShopProductBuyActivity.newIntent(productId, imgUrl, false, hasIdCard, expert_id));
				}
			} else if ("30".equals(expert.getCheck_expert())) {
				ToastUtil.showError("您的达人认证信息不合格，请按照要求重新上传~");
			} else if ("10".equals(expert.getCheck_expert())) {
				ToastUtil.showError("需要在认证成功之后才可以购买产品哦，请耐心等待：）");
			}
		}
	}

	/**
	 * Fetches the expert's personal info and, on a successful parse, saves it under "expert_data"
	 * with the current access token copied in. redirect runs in the finally block and in the error
	 * listener, so the buy flow goes on even when the request or the parse fails. With no cached
	 * expert nothing is sent and the click has no effect.
	 */
	private void syncExpertData() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			PublicReq.request("https://api.petshop.example/v1/b/expert/get-expert-personal-info",
					new Listener<String>() {
						public void onResponse(String response) {
							try {
								RespData respData = GsonHelper.parseObject(response, RespData.class);
								if (respData != null && respData.isSuccess()) {
									Expert et = GsonHelper.parseObject(GsonHelper.toJson(respData.getExpert()),
											Expert.class);
									if (et != null) {
										et.setAccess_token(expert.getAccess_token());
										SPUtils.put("expert_data", GsonHelper.toJson(et));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								redirect();
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							redirect();
						}
					}, params);
		}
	}

	/**
	 * 更新主产品视图信息
	 * 
	 * @param detail
	 *            主产品对象
	 */
	private void updateView(ProductDetail detail) {
		// Fills the screen from the primary product: share data, carousel images, price, features,
		// phone, the rich description, the four note sections and the buy button state. A null
		// detail leaves the screen untouched.
		if (detail != null) {
			// 首先配置分享的信息
			ShareData shareData = new ShareData();
			shareData.setContent("我在萌宠小站发现了一件有意思的产品，《" + detail.getName() + "》，快来看看吧。" + detail.getUrl());
			if (detail.getImages() != null && detail.getImages().size() > 0) {
				shareData.setPic(detail.getImages().get(0));
			}
			if (detail.isHasIdCard()) {
				hasIdCard = true;
			}
			// expert_id must parse as an integer; a blank one counts as 0, as experId does below.
			expert_id = StringUtils.isNotBlank(detail.getExpert_id()) ? Integer.parseInt(detail.getExpert_id()) : 0;
			// expert is non-null here because getPriProduct sends its request only when it is set.
			isExpertPro = expert_id == expert.getId();

			shareData.setTitle(detail.getName());
			shareData.setUrl(detail.getUrl());
			configShareContent(shareData);

			// 获取轮播图片信息
			List<String> images = detail.getImages();
			// Main-product images go into imageViews first, so they fill the front of the pager
			// ahead of any sub-product images added by updateProductType.
			if (images != null && !images.isEmpty()) {
				LayoutInflater inflater = LayoutInflater.from(this);
				for (String img : images) {
					NetworkImageView imageView = (NetworkImageView) inflater.inflate(R.layout.viewpager_item, null);
					imageView.setErrorImageResId(R.drawable.loading);
					imageView.setImageUrl(img, GlobalContext.getInstance().getImageLoader());
					imageViews.add(imageView);
				}
				adapter.notifyDataSetChanged();
				// 无达人时等主产品和子产品都加载完再开始轮播
				if (loadCount == 0 && "0".equals(experId)) {
					loadCount++;
				} else if (loadCount == 1 && "0".equals(experId)) {
					switchTask.run();
					// The counter starts at 1 over the total and is shown only when there is more
					// than one image.
					num.setText(String.format("1/%d", imageViews.size()));
					num.setVisibility(imageViews.size() > 1 ? View.VISIBLE : View.GONE);
					loadCount++;
				} else if (!"0".equals(experId)) {
					switchTask.run();
					num.setText(String.format("1/%d", imageViews.size()));
					num.setVisibility(imageViews.size() > 1 ? View.VISIBLE : View.GONE);
				}
			}
			if (detail.getImages() != null && detail.getImages().size() > 0) {
				imgUrl = detail.getImages().get(0);
			}
			if (detail.getExpert_id() != null && StringUtils.isNotBlank(detail.getExpert_id())) {
				experId = detail.getExpert_id();
			} else {
				experId = "0";
			}
			// 设置商品名称
			title.setText(detail.getName());
			// 设置商品价格
			tv_price.setText(String.format("¥%s", String.valueOf(detail.getPrice())));
			if (detail.getBase_price() != 0) {
				floor.setVisibility(View.GONE);
				floor.setText(String.format("(%s)", String.valueOf(detail.getBase_price())));
			} else {
				floor.setVisibility(View.GONE);
			}
			// 设置店铺参考价
			tv_shop_price.setText(String.valueOf(detail.getPrice()));
			// 设置商品特性

			StringBuilder builder = new StringBuilder();
			// Joins features with " / " between them, e.g. [wash, trim, bath] gives "wash / trim /
			// bath"; the last item gets no separator, and a blank result leaves tv_exp unchanged.
			if (detail.getFeature() != null && !detail.getFeature().isEmpty()) {
				for (int i = 0; i < detail.getFeature().size(); i++) {
					if (i != detail.getFeature().size() - 1) {
						builder.append(String.format("%s / ", detail.getFeature().get(i)));
					} else {
						builder.append(detail.getFeature().get(i));
					}
				}
				if (StringUtils.isNotBlank(builder.toString())) {
					tv_exp.setText(builder.toString());
				}
			}
			// The number is kept as the view's tag for the call dialog in onClick.
			if (detail.getTel() != null && StringUtil.isNotBlank(detail.getTel())) {
				btn_tel.setVisibility(View.VISIBLE);
				btn_tel.setTag(detail.getTel());
			} else {
				btn_tel.setVisibility(View.GONE);
			}
			// 设置图文详情
			if (StringUtil.isNotBlank(detail.getPro_describe())) {
				// Newlines are removed before parsing and no ImageGetter is passed, so each img
				// tag becomes an ImageSpan that keeps its src as its source and takes one
				// placeholder character in the text.
				Spanned spanned = Html.fromHtml(detail.getPro_describe().replace("\n", "").trim(), null, null);
				SpannableStringBuilder spannableStringBuilder = null;
				// getSpans needs a Spannable; fromHtml usually returns a SpannableStringBuilder,
				// and anything else is copied into one.
				if (spanned instanceof SpannableStringBuilder) {
					spannableStringBuilder = (SpannableStringBuilder) spanned;
				} else {
					spannableStringBuilder = new SpannableStringBuilder(spanned);
				}

				ImageSpan[] imageSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
						ImageSpan.class);
				List<String> imageUrls = new ArrayList<String>();
				List<Integer> pos = new ArrayList<Integer>();
				// Collects each image's source URL and its offset in the text, so imageUrls[k]
				// pairs with pos[k].
				for (ImageSpan imageSpan : imageSpans) {
					String imageUrl = imageSpan.getSource();
					int start = spannableStringBuilder.getSpanStart(imageSpan);
					imageUrls.add(imageUrl);
					pos.add(start);
				}

				// Plain text with the image placeholders still in it; the offsets in pos index
				// into this string.
				String string = String.valueOf(spanned);
				// pos holds the start of every image span, with 0 added at the front. Text block i
				// runs from pos[i] + 1, just past the image's one character (and past a line break right
				// after it), up to pos[i + 1]. Example: pos [0, 5, 12] and length 20 give text 0–5,
				// image 1, text 6–12, image 2, then text 13–20.
				if (!pos.isEmpty()) {
					pos.add(0, 0);
					for (int i = 0; i < pos.size(); i++) {
						// Each pass builds one text block and, for i above 0, the image that comes
						// before that block.
						final TextView textView = new TextView(this);
						textView.setPadding(20, 20, 20, 0);
						textView.setLineSpacing(0, (float) 0.96);
						textView.setTextColor(getResources().getColor(R.color.profile_tv_color));
						final ImageView imageView = new ImageView(this);
						imageView.setPadding(0, 20, 0, 0);
						LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						imageView.setLayoutParams(p1);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						boolean isadd = false;
						textView.setLayoutParams(p1);
						textView.setLineSpacing(0, (float) 0.96);
						// The first block runs from 0 to the first image and is always added, even
						// when empty because the image sits at offset 0. A middle block is skipped
						// when the next image starts fewer than two characters later, e.g. offsets
						// 5 and 6. The last block runs to the end of the string and is skipped
						// when the placeholder is the final character.
						if (i != pos.size() - 1 || i == 0) {
							if (i == 0) {
								isadd = true;
								textView.setText(string.substring(0, pos.get(i + 1)));
							} else if (string.length() < pos.get(i) + 2 || pos.get(i) + 2 > pos.get(i + 1)) {
								textView.setText("");
							} else {
								isadd = true;
								textView.setText(string.substring(pos.get(i) + (string.startsWith("\n", pos.get(i) + 1) ? 2 : 1), pos.get(i + 1)));
							}
						} else {
							if (string.length() < (pos.get(i) + 2)) {
								textView.setText("");
							} else {
								isadd = true;
								textView.setText(string.substring(pos.get(i) + (string.startsWith("\n", pos.get(i) + 1) ? 2 : 1), string.length()));
							}

						}
						// Image i - 1 is added before text block i, so the section alternates
						// text, image, text in the order of the HTML.
						if (i != 0) {
							final String imgTag = imageUrls.get(i - 1);
							if (StringUtil.isNotBlank(imgTag)) {
								imageView.setTag(imgTag);
								// Volley loads the bitmap without downscaling, since max width and
								// height are 0, in RGB_565. On arrival the view's height is set
								// from its width and the bitmap's ratio, e.g. a 1080-wide view and
								// an 800x600 bitmap give 1080 * 600 / 800 = 810. A failed load
								// leaves the view without an image.
								ImageRequest imageRequest = new ImageRequest(imgTag, new Listener<Bitmap>() {

									@Override
									public void onResponse(Bitmap response) {
										imageView.setImageBitmap(response);
										int height = imageView.getWidth() * response.getHeight() / response.getWidth();
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT, height);
										imageView.setLayoutParams(params);
									}
								}, 0, 0, Config.RGB_565, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
									}
								});
								GlobalContext.getInstance().getRequestQueue().add(imageRequest);
							} else {
								// A blank source gets the loading drawable and no request is made.
								imageView.setImageResource(R.drawable.loading);
							}

							lay_service_detail.addView(imageView);

							// Tapping an image opens its URL in UserOriginalImgActivity, with 1 as
							// the second argument.
							imageView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									startActivity(UserOriginalImgActivity.newIntent(imgTag, 1));
								}
							});
						}
						if (isadd) {
							lay_service_detail.addView(textView);
						}
					}
				} else {
					// Without images the whole parsed text goes into one block as plain text, with
					// the markup dropped.
					TextView textView = new TextView(this);
					textView.setPadding(20, 20, 20, 0);
					textView.setLineSpacing(0, (float) 0.96);
					textView.setTextColor(getResources().getColor(R.color.profile_tv_color));
					textView.setText(spanned.toString());
					lay_service_detail.addView(textView);
				}
			} else {
				lay_service_detail.setVisibility(View.GONE);
			}
			btn_more_product.setVisibility(View.GONE);
			// 设置赔付说明
			if (StringUtil.isNotBlank(detail.getMoney_explain())) {
				// Each note section is rendered from HTML and shown only when its text is not
				// blank; otherwise the whole section is hidden.
				tv_money_explain.setText(Html.fromHtml(detail.getMoney_explain()));
				lay_money_explain.setVisibility(View.VISIBLE);
			} else {
				lay_money_explain.setVisibility(View.GONE);
			}
			// 设置服务流程
			if (StringUtil.isNotBlank(detail.getInstructions())) {
				tv_instructions.setText(Html.fromHtml(detail.getInstructions()));
				// 设置tv行间距
				tv_instructions.setLineSpacing(0, (float) 0.96);
				lay_instructions.setVisibility(View.VISIBLE);
			} else {
				lay_instructions.setVisibility(View.GONE);
			}
			// 设置服务须知
			if (StringUtil.isNotBlank(detail.getDirections())) {
				tv_directions.setText(Html.fromHtml(detail.getDirections()));
				// 设置tv行间距
				tv_directions.setLineSpacing(0, (float) 0.96);
				lay_directions.setVisibility(View.VISIBLE);
			} else {
				lay_directions.setVisibility(View.GONE);
			}
			// 设置退款说明
			if (StringUtil.isNotBlank(detail.getReturns())) {
				tv_returns.setText(Html.fromHtml(detail.getReturns()));
				// 设置tv行间距
				tv_returns.setLineSpacing(0, (float) 0.96);
				lay_returns.setVisibility(View.VISIBLE);
			} else {
				lay_returns.setVisibility(View.GONE);
			}

			// 设置排版；
			if (isPerson) {
				btn_show.setVisibility(View.VISIBLE);
				btn_share.setVisibility(View.GONE);
			} else {
				btn_share.setVisibility(View.VISIBLE);
				btn_show.setVisibility(View.GONE);
			}
			// 设置购买状态
			if ("20".equals(detail.getStatus())) {
				btn_buy.setBackgroundColor(Color.rgb(218, 218, 218));
				btn_buy.setText("已下架");
				isDel = true;
			} else {
				btn_buy.setBackgroundColor(getResources().getColor(R.color.txt_selected_color));
				btn_buy.setText("立即购买");
				isDel = false;
			}

		}
	}

	/**
	 * Holds whether the loaded product has status "20"; onClick refuses to buy while it is true.
	 */
	private boolean isDel = false;

	// 从本地路径加载html中的图片
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Builds a drawable from a local file path and sets its bounds to its intrinsic size,
		// which Html needs before it can draw the image.
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = Drawable.createFromPath(source);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * 更新产品属性视图
	 * 
	 * @param details
	 *            子产品列表
	 */
	private void updateProductType(List<ProductDetail> details) {
		// Runs after updateView, so experId is already set. With an expert id the type panel is
		// hidden; with "0" each sub-product becomes a ProductType row with name, price ("0" when
		// missing) and introduction, and its images are appended to the pager after the main ones.
		// lay_main is made visible on every successful reply, even an empty one.
		if (!"0".equals(experId)) {
			lay_product_type.setVisibility(View.GONE);
		} else {
			lay_product_type.setVisibility(View.VISIBLE);
		}
		lay_main.setVisibility(View.VISIBLE);// 设置自身可见

		if (details != null && !details.isEmpty()) {
			if ("0".equals(experId)) {
				// 导入产品数据
				List<ProductType> productTypes = new ArrayList<ProductType>();
				for (ProductDetail detail : details) {// 遍历子产品，取子产品数据放到商店参考内；
					ProductType productType = new ProductType();
					productType.setName(detail.getName());
					productType.setPrice(detail.getPrice() != null ? detail.getPrice().toString() : "0");
					productType.setContent(detail.getIntroduction());
					productTypes.add(productType);
					LayoutInflater inflater = LayoutInflater.from(this);
					for (String img : detail.getImages() != null ? detail.getImages() : new ArrayList<String>()) {
						NetworkImageView imageView = (NetworkImageView) inflater.inflate(R.layout.viewpager_item,
								null);
						imageView.setErrorImageResId(R.drawable.loading);
						imageView.setImageUrl(img, GlobalContext.getInstance().getImageLoader());
						imageViews.add(imageView);
					}
					adapter.notifyDataSetChanged();
				}
				expandableLayout.setData(productTypes);
				// The second of the two counted loads starts the slideshow; if updateView already
				// counted, this call runs switchTask.
				if (loadCount == 0) {
					loadCount++;
				} else if (loadCount == 1) {
					switchTask.run();
					num.setText(String.format("1/%d", imageViews.size()));
					loadCount++;
				}
				// The type images join the pager: the counter counts and shows on all its pages.
				num.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, imageViews.size()));
				num.setVisibility(imageViews.size() > 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * 加载产品主数据信息
	 */
	private void getPriProduct() {
		// Sends expert_id, access_token and pro_id, with the progress indicator shown until either
		// callback hides it. Only a successful reply leads to getChildProduct, after updateView
		// has filled the screen; failures show the server message or a network error toast.
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("pro_id", productId);
			showProgress();
			PublicReq.request("https://api.petshop.example/v1/b/expert-product/get-primary-product",
					new Listener<String>() {
						public void onResponse(String response) {
							hideProgress();
							ProductPriResp respData = GsonHelper.parseObject(response, ProductPriResp.class);
							if (respData != null) {
								if (respData.isSuccess()) {
									updateView(respData.getProduct());
									getChildProduct();
								} else {
									ToastUtil.showError(respData.getMsg());
								}
							} else {
								ToastUtil.showError(R.string.network_data_error);
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * 根据产品id加载所有产品属性信息
	 */
	private void getChildProduct() {
		// Same parameters as getPriProduct, for the sub-products; no progress indicator is shown,
		// and a failure only shows a toast, leaving the type panel and lay_main as they were.
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("pro_id", productId);
			PublicReq.request("https://api.petshop.example/v1/b/expert-product/get-sub-product",
					new Listener<String>() {
						public void onResponse(String response) {
							ProductChildResp respData = GsonHelper.parseObject(response, ProductChildResp.class);
							if (respData != null) {
								if (respData.isSuccess()) {
									updateProductType(respData.getProduct());
								} else {
									ToastUtil.showError(respData.getMsg());
								}
							} else {
								ToastUtil.showError(R.string.network_data_error);
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * 适配图片的viewpage适配器
	 * 
	 * 
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Pages are the NetworkImageView objects in imageViews themselves: instantiateItem adds
		 * the view at that position to the pager and returns it as the key, isViewFromObject
		 * compares by identity, and destroyItem removes it again. A view can sit in only one
		 * parent, and notifyDataSetChanged must follow each growth of the list.
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

	}

	/*
	 * 调出系统拨号功能
	 */
	private void callPhone(String phone) {
		// A null or empty number does nothing; otherwise ACTION_DIAL opens the dialer with the
		// number filled in, which leaves the user to place the call and needs no call permission.
		if (phone == null || phone.equals("")) {

		} else {
			// 用intent调出拨号，并传入电话号码
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// 调出拨号的关键代码

			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			startActivity(intent);
		}
	}

	/**
	 * Removes any pending switchTask so the two-second loop stops posting once the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(switchTask);
	}
}
