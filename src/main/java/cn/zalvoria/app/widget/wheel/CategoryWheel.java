/*
 * Drives a two-level category picker made of a top-level WheelView and a sub-category WheelView
 * found in a supplied layout. setCategory derives name lists and maps from Categories records.
 * initCategoryPicker must follow it; it fills both wheels starting at index 0 and attaches
 * listeners. Changing the top wheel swaps the sub-category adapter, and both listeners report ids
 * and names to an optional OnCategoryChangeListener.
 */
package cn.zalvoria.app.widget.wheel;

import android.content.Context;
import android.view.View;

import cn.zalvoria.R;
import cn.zalvoria.app.util.DensityUtils;
import cn.zalvoria.entity.CategoryResp;
import cn.zalvoria.entity.CategoryResp.Categories;
import cn.zalvoria.entity.CategoryResp.Categories.Sub_category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryWheel {
    public int screenheight;
    private Context context;
    private WheelView wv_category;
    private WheelView wv_categoryTwo;
    private View view;
    /**
     * Source records; the top wheel's index is used directly into this list and into category, so
     * both must share the same order.
     */
    private List<Categories> categorys = null;
    private Map<String, List<Sub_category>> categoryTwo = null;
    private List<String> category = null;
    /**
     * Sub-category names keyed by top-level category name.
     */
    private Map<String, List<String>> map = null;

    private OnCategoryChangeListener categoryChangeListener;

    public CategoryWheel(Context context,View view) {
    	this.context=context;
		this.category = new ArrayList<String>();
		this.map = new HashMap<String, List<String>>();
		this.setView(view);
	}
    
    public View getView() {
		return view;
	}
    
    public void setView(View view) {
		this.view = view;
	}
    
    /**
     * Rebuilds the name list and lookup maps. When two categories share a name, the later one's
     * sub-categories replace the earlier ones in categoryTwo.
     */
    public void setCategory(List<Categories> categorys)
    {
    	this.categorys = categorys;
    	this.category = CategoryResp.getProvinceValueData(categorys);
    	this.map = CategoryResp.getAreaValueData(categorys);
    	Map<String, List<Sub_category>> subCategories = new HashMap<String, List<Sub_category>>();
    	for (Categories category : categorys) {
    		subCategories.put(category.getName(), category.getSub_category());
		}
    	this.categoryTwo = subCategories;
    }
    
    public void setCategoryChangeListener(OnCategoryChangeListener categoryChangeListener)
    {
    	this.categoryChangeListener = categoryChangeListener;
    }
    
	/**
	 * Requires a non-empty category list, since category.get(0) throws IndexOutOfBoundsException
	 * otherwise. Unlike the area picker, neither wheel wraps around.
	 */
	public void initCategoryPicker() {
    	wv_category = (WheelView) view.findViewById(R.id.category);
    	wv_category.setAdapter(new ShengWheelAdapter(context,category));
		wv_category.setCyclic(false);
		wv_category.setCurrentItem(0);
		
		wv_categoryTwo = (WheelView) view.findViewById(R.id.category_two);
		wv_categoryTwo.setAdapter(new ShiWheelAdapter(context, map.get(category.get(0))));
		wv_categoryTwo.setCyclic(false);
		wv_categoryTwo.setCurrentItem(0);
		
		
		// On a top-level change, loads the new category's sub-category names and reports the
		// sub-category at the second wheel's current index, or empty sub-category fields when
		// there are none.
		OnWheelChangedListener categoryListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 设置二级分类
				wv_categoryTwo.setShiAdapter(new ShiWheelAdapter(context,map.get(category.get(newValue))));
				
				Categories categories = categorys.get(newValue);
				List<Sub_category> categoryTwos = categories.getSub_category();
				if(categoryTwos!=null && !categoryTwos.isEmpty())
				{
					Sub_category categoryTwo = categoryTwos.get(wv_categoryTwo.getCurrentItem());
					if(categoryChangeListener != null)
						categoryChangeListener.onChange(categories.getId(), categories.getName(), categoryTwo.getId(), categoryTwo.getName());
				}else{
					if(categoryChangeListener != null)
						categoryChangeListener.onChange(categories.getId(), categories.getName(), "", "");
				}
			}
			
		};
		wv_category.addChangingListener(categoryListener);
		
		// Reports the top category at the first wheel's current index together with the
		// sub-category just selected.
		OnWheelChangedListener subCategoryListener = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Categories categories = categorys.get(wv_category.getCurrentItem());
				List<Sub_category> categoryTwos = categories.getSub_category();
				Sub_category categoryTwo = categoryTwos.get(newValue);
				if(categoryChangeListener != null)
				categoryChangeListener.onChange(categories.getId(), categories.getName(), categoryTwo.getId(), categoryTwo.getName());
			}
		};
		wv_categoryTwo.addChangingListener(subCategoryListener);
		
		// 设置滚轮字体大小
		int textSize = DensityUtils.sp2px(context, 12);
		// 12 sp in pixels, the same size the area picker uses for its wheels.
		wv_category.TEXT_SIZE = textSize;
		wv_categoryTwo.TEXT_SIZE = textSize;
	}
    
    /**
     * Receives the ids and names of the selected category and sub-category; the sub-category
     * fields are empty strings when the category has none.
     */
    public interface OnCategoryChangeListener
    {
    	void onChange(String categoryId ,String categoryName 
    			,String subCategoryId,String subCategoryName);
    }
}
