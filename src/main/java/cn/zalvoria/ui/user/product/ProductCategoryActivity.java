/*
 * Lets the user pick a two-level category and returns its display text and both ids to the caller.
 * It starts with the ids from the launch intent. CategoryPopupWindow loads the category tree, and
 * once it is loaded getCateGoryName looks those ids up and shows their names. Choices made on the
 * popup's wheel replace the text and both ids, and Save returns them only when the text is not
 * blank.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.wheel.CategoryWheel;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.entity.CategoryResp;
import cn.zalvoria.ui.popup.CategoryPopupWindow;

import java.util.List;

public class ProductCategoryActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String GET_CATEGORY_TOW = "category_two";
	public static final String GET_CATEGORY_ONE = "category_one";
	public static final int CATEGORY_RESULT = 40003;
	public static final String CATEGORY_NAME = "name";
	public static final String CATEGORY_ONE = "one";
	public static final String CATEGORY_TWO = "two";
	public static final String GET_CATEGORY_CHANGE = "category_change";
	private TextView category;
	private CategoryPopupWindow categoryPopupWindow;
	private LinearLayout layout_main;
	private List<CategoryResp.Categories> categories;
	/**
	 * 一级id
	 */
	private String cateOneId = null;

	/**
	 * 二级id
	 */
	private String cateTwoId = null;
	/**
	 * Defaults to true when the extra is absent; when false, tapping the category field does not
	 * open the picker.
	 */
	private boolean canChange;

	public static Intent newIntent(String categoryOne, String categoryTwo, boolean canChange) {
		Intent intent = new Intent(GlobalContext.getInstance(), ProductCategoryActivity.class);
		intent.putExtra(GET_CATEGORY_ONE, categoryOne);
		intent.putExtra(GET_CATEGORY_TOW, categoryTwo);
		intent.putExtra(GET_CATEGORY_CHANGE, canChange);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_category);
		cateOneId = getIntent().getStringExtra(GET_CATEGORY_ONE);
		cateTwoId = getIntent().getStringExtra(GET_CATEGORY_TOW);
		canChange = getIntent().getBooleanExtra(GET_CATEGORY_CHANGE, true);
		initView();
		// Built after initView because both callbacks write to the category TextView.
		initPopupWindow();
	}

	private void initPopupWindow() {
		categoryPopupWindow = new CategoryPopupWindow(getApplicationContext(), new CategoryWheel.OnCategoryChangeListener() {

			@Override
			public void onChange(String cateOneId, String cateOneName, String cateTwoid,String cateTwoname) {
					// The display text is the first-level name, five spaces, then the second-level
					// name; save returns this exact text as CATEGORY_NAME.
					category.setText(cateOneName + "     " + cateTwoname);
					ProductCategoryActivity.this.cateOneId = cateOneId;
					ProductCategoryActivity.this.cateTwoId = cateTwoid;
					category.setGravity(Gravity.CENTER);
			}
		}, new CategoryPopupWindow.OnLoadSuccessListener() {
			@Override
			public void onLoadFinish(List<CategoryResp.Categories> categories) {
				ProductCategoryActivity.this.categories = categories;
				// Resolves the names of the current ids against the tree that has just loaded.
				getCateGoryName();
			}
		});
	}

	/**
	 * Shows names only when both ids match. For example, with cateOneId "3" and cateTwoId "31" it
	 * needs a category whose id is "3" holding a subcategory whose id is "31". With no match the
	 * text stays as it was, so Save may still report that nothing is chosen.
	 */
	private void getCateGoryName() {
		if (categories == null) {
			return;
		}
		if (cateOneId == null || cateTwoId == null) {
			return;
		}
		for (CategoryResp.Categories cate : categories) {
			if (cate.getId().equals(cateOneId)) {
				for (CategoryResp.Categories.Sub_category sub_category : cate.getSub_category()) {
					if (sub_category.getId().equals(cateTwoId)) {
						category.setText(cate.getName() + "     " + sub_category.getName());
						category.setGravity(Gravity.CENTER);
					}
				}
			}
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		category = (TextView) findViewById(R.id.category);
		if(canChange) {
			category.setOnClickListener(this);
		} else {
			category.setOnClickListener(null);
		}
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
	}

	private void save() {
		Intent intent = new Intent();
		intent.putExtra(CATEGORY_NAME, category.getText().toString());
		intent.putExtra(CATEGORY_ONE, cateOneId);
		intent.putExtra(CATEGORY_TWO, cateTwoId);
		setResult(CATEGORY_RESULT, intent);
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			    finish();
				break;
			case R.id.category:
				// Opening the picker first selects the popup's defaultCa and its first
				// subcategory, replacing any earlier choice; defaultCa must therefore have at
				// least one subcategory.
				if (categoryPopupWindow.defaultCa != null) {
					category.setText(categoryPopupWindow.defaultCa.getName() + "     " +categoryPopupWindow.defaultCa.getSub_category().get(0).getName());
					cateOneId = categoryPopupWindow.defaultCa.getId();
					cateTwoId = categoryPopupWindow.defaultCa.getSub_category().get(0).getId();
					category.setGravity(Gravity.CENTER);
				}
				categoryPopupWindow.showPop(layout_main);
				break;
			case R.id.save:
				// Blank text means nothing was picked and the initial ids were not resolved, so
				// nothing is returned and the screen stays open.
				if (StringUtil.isBlank(category.getText().toString())) {
					ToastUtil.showError("请选择分类");
				} else {
					save();
				}
				break;
			default:
				break;
		}
	}
}
