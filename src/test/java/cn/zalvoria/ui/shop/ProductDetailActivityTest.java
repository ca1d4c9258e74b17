/*
 * Checks the product detail screen against products served by the test backend. It covers the text
 * fields, type rows, inline description images, the slideshow and its counter, the call and share
 * actions, the full-screen image view, publishing an own product, and refusals to buy. Each test
 * opens the screen through the same intent builder and waits for the title to fill. It then
 * inspects views, or the intents the screen started, through Robolectric shadows.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.user.UserOriginalImgActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailActivityTest extends Screens {

    /**
     * Builds the screen for proId with false as newIntent's second argument. It returns once the
     * title text is non-empty, the sign that the product reply has been bound.
     */
    static ProductDetailActivity open(String proId) {
        cacheSeedExpert();
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.newIntent(proId, false)).setup().get();
        waitFor(() -> text(a, R.id.title).length() > 0);
        return a;
    }

    @Test
    public void showsProductWithImagesTypesAndSeller() {
        ProductDetailActivity a = open("101");
        // Type rows are added after the reply, so the wait needs both the container and its two
        // rows.
        waitFor(() -> a.findViewById(R.id.container) != null
                && ((ViewGroup) a.findViewById(R.id.container)).getChildCount() == 2);
        assertEquals("海鲜大排档双人餐", text(a, R.id.title));
        assertEquals("¥198", text(a, R.id.tv_price));
        assertEquals("现捞海鲜 / 免费加工", text(a, R.id.tv_exp));
        assertTrue(text(a, R.id.tv_returns).contains("全额退款"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_product_type).getVisibility());
        ViewGroup types = a.findViewById(R.id.container);
        assertEquals("双人套餐", text(types.getChildAt(0), R.id.type_name));
        assertEquals("¥368", text(types.getChildAt(1), R.id.type_price));
        // text right after an inline picture keeps its first character, in a type and in the detail
        ViewGroup desc = types.getChildAt(0).findViewById(R.id.lay_desc);
        assertEquals("含饮料两瓶", ((TextView) desc.getChildAt(desc.getChildCount() - 1)).getText().toString());
        ViewGroup detail = a.findViewById(R.id.lay_service_detail);
        assertEquals("以实际到店为准。", ((TextView) detail.getChildAt(detail.getChildCount() - 1)).getText().toString());
        // the product's two images and one of each type in the slideshow
        assertEquals(4, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.num).getVisibility());

        // The call button shows a confirm dialog with the seller's number; its OK button starts
        // ACTION_DIAL with a tel: URI rather than placing the call.
        click(a, R.id.btn_tel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打电话0898-88886666", text(dialog.getWindow().getDecorView(), R.id.msg));
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0898-88886666", dial.getDataString());
    }

    @Test
    public void hidesTheCounterForASingleImage() {
        ProductDetailActivity a = open("102");
        // Product 102 has a single slideshow image, so the counter is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.num).getVisibility());
        // a paragraph after the picture starts without a blank line
        ViewGroup detail = a.findViewById(R.id.lay_service_detail);
        String after = ((TextView) detail.getChildAt(detail.getChildCount() - 1)).getText().toString();
        assertEquals("以实际到店为准。", after.trim());
        // trim() alone would accept leading blank lines, so startsWith makes sure no double line
        // break precedes the paragraph.
        assertFalse(after.startsWith("\n\n"));
        // one image of its own and one of each type: three pages
        ProductDetailActivity typed = open("201");
        // Product 201: one image of its own plus two typed pictures makes three pages, and the
        // counter starts at 1/3.
        waitFor(() -> ((ViewPager) typed.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, typed.findViewById(R.id.num).getVisibility());
        assertEquals("1/3", text(typed, R.id.num));
        // a type without pictures adds no page
        ProductDetailActivity bare = open("501");
        waitFor(() -> bare.findViewById(R.id.container) != null
                && ((ViewGroup) bare.findViewById(R.id.container)).getChildCount() == 2);
        // Product 501 also has two types, yet the count stays at three because the type without
        // pictures adds no page.
        assertEquals(3, ((ViewPager) bare.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void sharesTheProduct() {
        ProductDetailActivity a = open("102");
        // Share opens a popup of four platforms. Tapping the first wraps an ACTION_SEND intent in
        // a chooser, whose text names the product in 《》 and ends with its mobile link.
        click(a, R.id.btn_share);
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView platforms = popup.getContentView().findViewById(R.id.share_gridview);
        assertEquals(4, platforms.getAdapter().getCount());
        platforms.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("《椰子鸡火锅》"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://m.zalvoria.example/product/102"));
    }

    @Test
    public void opensADescriptionImageFullScreen() {
        ProductDetailActivity a = open("102");
        ViewGroup detail = a.findViewById(R.id.lay_service_detail);
        View image = null;
        // The description image is found by its type among the detail group's children; its tag
        // holds the URL the full-screen screen loads.
        for (int i = 0; i < detail.getChildCount(); i++)
            if (detail.getChildAt(i) instanceof ImageView) image = detail.getChildAt(i);
        String url = (String) image.getTag();
        image.performClick();
        UserOriginalImgActivity big = next(a, UserOriginalImgActivity.class);
        assertEquals(View.VISIBLE, big.findViewById(R.id.ig_original).getVisibility());
        ImageView original = big.findViewById(R.id.ig_original);
        // the seeded 64 x 48 picture in place of the placeholder
        waitFor(() -> ((android.graphics.drawable.BitmapDrawable) original.getDrawable()).getBitmap().getWidth() == 64);
        assertTrue(url.endsWith(".jpg"));
        // Closing finishes the full-screen screen; back on the detail screen, PRODUCT_RESULT is
        // set as the result code for the caller.
        click(big, R.id.btn_close);
        assertTrue(big.isFinishing());
        click(a, R.id.btn_back);
        assertEquals(ProductDetailActivity.PRODUCT_RESULT, shadowOf(a).getResultCode());
    }

    @Test
    public void publishesTheExpertsOwnProductToTheShop() {
        cacheSeedExpert();
        // Opened with true, the screen is in own-product mode: the buy bar is gone, and the show
        // button publishes after its dialog is confirmed.
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.newIntent("103", true)).setup().get();
        waitFor(() -> text(a, R.id.title).length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.lay_buy).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_show).getVisibility());
        click(a, R.id.btn_show);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Bundle has no value equality, so the extras are compared through their string forms.
        assertEquals(main.getExtras().toString(), MainActivity.newIntent("4").getExtras().toString());
    }

    @Test
    public void refusesOwnAndOffShelfProducts() {
        // Product 103 belongs to the seeded expert, so buying it only toasts and starts nothing.
        ProductDetailActivity own = open("103");
        click(own, R.id.btn_buy);
        waitFor(() -> "达人不能购买自己的产品".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(own).peekNextStartedActivity());

        ProductDetailActivity off = open("403");
        // For an off-shelf product, the buy button is relabelled and tapping it only shows a
        // toast.
        assertEquals("已下架", text(off, R.id.btn_buy));
        click(off, R.id.btn_buy);
        assertEquals("该产品已下架", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(off).peekNextStartedActivity());
    }
}
