/*
 * Runs four product editors on their own, each built straight from its newIntent, and checks their
 * rules from the screen. These are the price editor's checks and their order, the highlight
 * editor's limits, the category editor in its fixed state, and the long-text editor's round trip.
 * Results are read from the shadow activity's result code and result intent.
 */
package cn.zalvoria.ui.user.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.widget.layout.FlowLayout;
import cn.zalvoria.constant.WCache;

/** The rules of the product editors that ProductMainActivity opens for a result. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditorsTest extends BackendTestCase {

    @Test
    public void priceMustBeGivenWithABasePriceNotAboveIt() {
        ProductPriceActivity a = Robolectric.buildActivity(ProductPriceActivity.class, ProductPriceActivity.newIntent(null, null)).setup().get();
        EditText price = a.findViewById(R.id.et_price), base = a.findViewById(R.id.et_basePrice);
        // With both fields empty, the sale price is asked for first and the base price second, so
        // the checks run in that order.
        a.findViewById(R.id.save).performClick();
        assertEquals("请输入售卖价", ShadowToast.getTextOfLatestToast());
        price.setText("100");
        a.findViewById(R.id.save).performClick();
        assertEquals("请输入底价", ShadowToast.getTextOfLatestToast());
        base.setText("120");
        a.findViewById(R.id.save).performClick();
        // A base price of 120 above a sale price of 100 is refused, and the screen stays open.
        assertEquals("底价必须低于售卖价", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        base.setText("100");
        // A base price equal to the sale price, 100 and 100, passes, so a base is refused only
        // when it is above the price.
        a.findViewById(R.id.save).performClick();
        assertEquals(ProductPriceActivity.PRICE_RESULT, shadowOf(a).getResultCode());
        // The base price comes back as a string extra.
        assertEquals("100", shadowOf(a).getResultIntent().getStringExtra(ProductPriceActivity.BASEPRICE_DATA));
    }

    @Test
    public void atMostFiveHighlightsOfAtMostFiveCharacters() {
        ProductPointActivity a = Robolectric.buildActivity(ProductPointActivity.class,
                ProductPointActivity.newIntent(new ArrayList<>(Arrays.asList("海景", "日落", "沙滩", "潜水")))).setup().get();
        EditText edit = a.findViewById(R.id.edit);
        FlowLayout chips = a.findViewById(R.id.lay_spec);
        // The editor starts with the four highlights passed in, one chip each.
        assertEquals(4, chips.getChildCount());
        edit.setText("六个字的亮点");
        // IME_ACTION_DONE on the field adds a highlight; this one has six characters, over the
        // limit of five, so nothing is added.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(4, chips.getChildCount());
        edit.setText("夜市");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An accepted highlight clears the field.
        assertEquals("", edit.getText().toString());
        edit.setText("冲浪");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A sixth highlight is refused with a toast, and the chips stay at five.
        assertEquals("最多添加5个亮点", ShadowToast.getTextOfLatestToast());
        assertEquals(5, chips.getChildCount());
        a.findViewById(R.id.save).performClick();
        // Save returns the highlights in the order they were entered, with the four passed in
        // coming first.
        assertEquals(Arrays.asList("海景", "日落", "沙滩", "潜水", "夜市"),
                shadowOf(a).getResultIntent().getStringArrayListExtra(ProductPointActivity.POINT_DATA));
    }

    @Test
    public void savedCategoryIsShownAndCannotBeChanged() {
        ProductCategoryActivity a = Robolectric.buildActivity(ProductCategoryActivity.class,
                ProductCategoryActivity.newIntent("3", "302", false)).setup().get();
        TextView category = a.findViewById(R.id.category);
        // The category label appears only after setup, hence the wait.
        waitFor(() -> category.getText().length() > 0);
        assertEquals("娱乐     演出", category.getText().toString());
        // WCache maps the same pair of codes to the identical label.
        assertEquals("娱乐     演出", WCache.getShowCategory("3", "302"));
        category.performClick();
        // No popup window opens on the click, so the category cannot be changed here.
        assertNull(shadowOf(a.getApplication()).getLatestPopupWindow());
        a.findViewById(R.id.save).performClick();
        // Save still returns the sub-category code.
        assertEquals("302", shadowOf(a).getResultIntent().getStringExtra(ProductCategoryActivity.CATEGORY_TWO));
    }

    @Test
    public void aLongTextReadsBackAsTyped() {
        OptionMaxActivity a = Robolectric.buildActivity(OptionMaxActivity.class, OptionMaxActivity.newIntent(0, null)).setup().get();
        // Angle brackets, an ampersand and a newline must all survive being saved and loaded back.
        String typed = "门票<含税>\n讲解 & 接送";
        ((EditText) a.findViewById(R.id.edit)).setText(typed);
        a.findViewById(R.id.save).performClick();
        String saved = shadowOf(a).getResultIntent().getStringExtra(OptionMaxActivity.MSG_DATA);
        OptionMaxActivity again = Robolectric.buildActivity(OptionMaxActivity.class, OptionMaxActivity.newIntent(0, saved)).setup().get();
        // The reloaded text is trimmed before the comparison, so extra whitespace at either end
        // does not count against it.
        assertEquals(typed, ((EditText) again.findViewById(R.id.edit)).getText().toString().trim());
    }
}
