/*
 * Drives the product editor screen, which gathers a product from editor screens opened for a
 * result, against the test backend. Robolectric starts nothing by itself, so open clicks a row,
 * takes the intent the screen started, builds the editor from it and records that intent in
 * requests. answer later hands the finished editor's result back through the same intent. The
 * tests build a product from scratch, edit a seeded product, ignore empty replies to loading and
 * saving, and check that destroying the screen leaves no slideshow message and no image broadcast
 * receiver.
 */
package cn.zalvoria.ui.user.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.widget.layout.FlowLayout;
import cn.zalvoria.app.widget.wheel.WheelView;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.zalvoria.ui.shop.ProductDetailActivity;

/** Creating and editing an own product from ProductMainActivity through its editors. */
@RunWith(RobolectricTestRunner.class)
public class ProductMainActivityTest extends BackendTestCase {

    /**
     * peek leaves the intent queued and get removes it, so each call consumes one started activity
     * and the next call sees the one after it.
     */
    private static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The intent each editor was started with, to answer the screen that asked. */
    private final Map<Activity, Intent> requests = new HashMap<>();

    /** Clicks the row and starts the editor it asks for, as the system would. */
    private <T extends Activity> T open(Activity from, View row, Class<T> editor) {
        row.performClick();
        Intent intent = nextStarted(from);
        // A wrong row fails here on the started class name, before any editor is built.
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(editor, intent).setup().get();
        // The editor is the key, so answer only works for editors that open built.
        requests.put(started, intent);
        return started;
    }

    /** Hands the finished editor's result back to the screen that opened it. */
    private void answer(Activity from, Activity editor) {
        assertTrue(editor.isFinishing());
        // receiveResult finds the request code through the intent that started the editor, which
        // is why that intent was recorded; the finishing check makes sure the editor has closed
        // before its result is passed on.
        shadowOf(from).receiveResult(requests.get(editor), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Picks one photo in the album, which hands its path on by the "IMAGE_CHOOSE" broadcast. */
    private static void addFromAlbum(Activity main, View add) throws Exception {
        add.performClick();
        // The album button starts a picker, and that intent is taken off the queue so later
        // nextStarted calls skip it; the pick itself arrives as the broadcast below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        nextStarted(main);
        File picked = writePhoto(new File(main.getCacheDir(), "picked.jpg"));
        // setPackage limits the broadcast to the app, and the path goes in a one-element list
        // under choose_data.
        main.sendBroadcast(new Intent("IMAGE_CHOOSE").setPackage(main.getPackageName())
                .putStringArrayListExtra("choose_data", new ArrayList<>(Arrays.asList(picked.getPath()))));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void createsAProductThroughEveryEditorAndSavesIt() throws Exception {
        cacheSeedExpert();
        ProductMainActivity main = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent("0")).setup().get();

        // two images: one from the camera, one from the album
        main.findViewById(R.id.img_addF).performClick();
        // The camera button starts a capture intent. The photo is written to the Uri that intent
        // asks for, and the result carries an empty intent, so the image can only come from that
        // file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = nextStarted(main);
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // A pager reading of 1/1 shows the first image has been taken in.
        waitFor(() -> "1/1".equals(text(main, R.id.tv_pagerNum)));
        // the photo's thread ends once its work is done
        waitFor(() -> photoThreads(ProductMainActivity.class) == 0);
        // img_addF belongs to a product with no image; with one image already in place, the album
        // add goes through tv_addN.
        addFromAlbum(main, main.findViewById(R.id.tv_addN));
        waitFor(() -> text(main, R.id.tv_pagerNum).endsWith("/2"));

        ProductTitleActivity title = open(main, main.findViewById(R.id.lay_title), ProductTitleActivity.class);
        ((EditText) title.findViewById(R.id.edit)).setText("故宫半日深度游");
        title.findViewById(R.id.save).performClick();
        answer(main, title);
        assertEquals("故宫半日深度游", text(main, R.id.tv_title_about));

        ProductPositionActivity position = open(main, main.findViewById(R.id.lay_position), ProductPositionActivity.class);
        // The position editor opens its own search screen, so the result travels two steps: from
        // search to position, then from position to main.
        PositionSearchListActivity search = open(position, position.findViewById(R.id.lay_poi), PositionSearchListActivity.class);
        ((EditText) search.findViewById(R.id.editText)).setText("故宫");
        ListView list = search.<PullToRefreshListView>findViewById(R.id.list).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Clicking row 0, the first search result, makes it the position, as the check below
        // shows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        answer(position, search);
        assertEquals("故宫博物院", text(position, R.id.tv_poi));
        position.findViewById(R.id.save).performClick();
        answer(main, position);
        assertEquals("故宫博物院", text(main, R.id.tv_position_about));

        ProductCategoryActivity category = open(main, main.findViewById(R.id.lay_category), ProductCategoryActivity.class);
        // The test waits until WCache holds categories before opening the picker popup.
        waitFor(() -> !WCache.getCacheCategory().isEmpty());
        category.findViewById(R.id.category).performClick();
        PopupWindow popup = shadowOf(category.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.category)).setCurrentItem(2);
        ((WheelView) popup.getContentView().findViewById(R.id.category_two)).setCurrentItem(1);
        // Top wheel index 2 and sub wheel index 1 give the label checked below.
        category.findViewById(R.id.save).performClick();
        answer(main, category);
        assertEquals("娱乐     演出", text(main, R.id.tv_category_about));

        ProductEditActivity edit = open(main, main.findViewById(R.id.lay_edit), ProductEditActivity.class);
        ((EditText) edit.findViewById(R.id.edit)).setText("跟着导游走中轴线，看懂故宫。");
        edit.findViewById(R.id.save).performClick();
        answer(main, edit);

        ProductPriceActivity price = open(main, main.findViewById(R.id.lay_price), ProductPriceActivity.class);
        ((EditText) price.findViewById(R.id.et_price)).setText("300");
        ((EditText) price.findViewById(R.id.et_basePrice)).setText("260");
        price.findViewById(R.id.save).performClick();
        answer(main, price);
        // The summary shows the sale price of 300 with the currency sign; the base of 260 is below
        // it, so the editor accepts the pair.
        assertEquals("300元", text(main, R.id.tv_price_about));

        ProductPointActivity point = open(main, main.findViewById(R.id.lay_point), ProductPointActivity.class);
        for (String p : new String[]{"中轴线", "小众路线"}) {
            ((EditText) point.findViewById(R.id.edit)).setText(p);
            ((EditText) point.findViewById(R.id.edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        point.findViewById(R.id.save).performClick();
        answer(main, point);
        // With two highlights, the summary shows the first one.
        assertEquals("中轴线", text(main, R.id.tv_point_about));

        ProductOptionalActivity optional = open(main, main.findViewById(R.id.lay_optional), ProductOptionalActivity.class);
        // The optional editor in turn opens two more editors; the long-text one is opened from the
        // cost row.
        OptionMaxActivity cost = open(optional, optional.findViewById(R.id.lay_cost), OptionMaxActivity.class);
        assertEquals("费用包含", text(cost, R.id.title));
        ((EditText) cost.findViewById(R.id.edit)).setText("门票和讲解");
        cost.findViewById(R.id.save).performClick();
        answer(optional, cost);
        OptionMinActivity tel = open(optional, optional.findViewById(R.id.lay_num), OptionMinActivity.class);
        ((EditText) tel.findViewById(R.id.edit)).setText("13800138000");
        tel.findViewById(R.id.save).performClick();
        answer(optional, tel);
        // Back, not a save button, finishes the optional editor, and answer still hands its result
        // to the main screen.
        optional.findViewById(R.id.back).performClick();
        answer(main, optional);

        main.findViewById(R.id.save).performClick();
        Intent detail = nextStarted(main);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Saving opens the detail screen with PERSON_ARG set to true, and its PRODUCT_ARG extra
        // supplies the product id for the reload.
        assertTrue(detail.getBooleanExtra(ProductDetailActivity.PERSON_ARG, false));
        ProductDetailActivity shown = Robolectric.buildActivity(ProductDetailActivity.class, detail).setup().get();
        waitFor(() -> "故宫半日深度游".equals(text(shown, R.id.title)));

        // the backend holds every part: the editor loads it back
        String proId = detail.getStringExtra(ProductDetailActivity.PRODUCT_ARG);
        // The reload builds a new editor from that id, so everything checked after it comes from
        // the backend, with the pager on the first of two images.
        ProductMainActivity again = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent(proId)).setup().get();
        waitFor(() -> "故宫半日深度游".equals(text(again, R.id.tv_title_about)));
        assertEquals("故宫博物院", text(again, R.id.tv_position_about));
        assertEquals("娱乐     演出", text(again, R.id.tv_category_about));
        assertEquals("300元", text(again, R.id.tv_price_about));
        assertEquals("1/2", text(again, R.id.tv_pagerNum));
    }

    @Test
    public void editsAnOwnProductAndRemovesAHighlightAndItsImage() throws Exception {
        cacheSeedExpert();
        ProductMainActivity main = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent("303")).setup().get();
        // Product 303 is seeded with one image, and its fields load after setup.
        waitFor(() -> "张导带你赶海".equals(text(main, R.id.tv_title_about)));
        assertEquals("亚龙湾", text(main, R.id.tv_position_about));
        assertEquals("娱乐     户外探险", text(main, R.id.tv_category_about));
        assertEquals("150元", text(main, R.id.tv_price_about));
        assertEquals("1/1", text(main, R.id.tv_pagerNum));

        ProductPointActivity point = open(main, main.findViewById(R.id.lay_point), ProductPointActivity.class);
        FlowLayout chips = point.findViewById(R.id.lay_spec);
        assertEquals(2, chips.getChildCount());
        ((android.view.ViewGroup) chips.getChildAt(0)).getChildAt(1).performClick();
        // Clicking child 1 of the first chip removed that highlight, which leaves the second one.
        point.findViewById(R.id.save).performClick();
        answer(main, point);
        assertEquals("亲子推荐", text(main, R.id.tv_point_about));

        // the only image deleted, saving asks for one again
        main.findViewById(R.id.img_del).performClick();
        // Deleting asks for confirmation first; once the only image is gone, the add view for an
        // empty product comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_addF).getVisibility());
        main.findViewById(R.id.save).performClick();
        // Saving with no image is refused with a toast.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        addFromAlbum(main, main.findViewById(R.id.img_addF));
        waitFor(() -> main.findViewById(R.id.img_addF).getVisibility() == View.GONE);

        main.findViewById(R.id.save).performClick();
        // Saving an existing product keeps its id, 303, in the detail intent.
        assertEquals("303", nextStarted(main).getStringExtra(ProductDetailActivity.PRODUCT_ARG));
        ProductMainActivity again = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent("303")).setup().get();
        waitFor(() -> "张导带你赶海".equals(text(again, R.id.tv_title_about)));
        assertEquals("1/1", text(again, R.id.tv_pagerNum));
        again.findViewById(R.id.lay_point).performClick();
        // The reloaded highlights reach the highlight editor through GET_POINT as a one-element
        // list.
        assertEquals(Arrays.asList("亲子推荐"), nextStarted(again).getStringArrayListExtra(ProductPointActivity.GET_POINT));
    }

    @Test
    public void anEmptyReplyToLoadingOrSavingIsPassedOver() throws Exception {
        cacheSeedExpert();
        ProductMainActivity main = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent("303")).setup().get();
        waitFor(() -> "张导带你赶海".equals(text(main, R.id.tv_title_about)));

        // The list from sent is taken before the request is made, and the wait until it is
        // non-empty puts each check after the request has gone out.
        List<String> saved = sent("save-expert-product");
        emptyReplyTo("save-expert-product", () -> {
            main.findViewById(R.id.save).performClick();
            waitFor(() -> !saved.isEmpty());
            // An empty reply to the save starts no detail screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        });
        List<String> loaded = sent("get-product-by-pro-id");
        emptyReplyTo("get-product-by-pro-id", () -> {
            ProductMainActivity again = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent("303")).setup().get();
            waitFor(() -> !loaded.isEmpty());
            // An empty reply to the load leaves the title blank, and the screen still builds.
            assertEquals("", text(again, R.id.tv_title_about));
        });
    }

    @Test
    public void closingTheEditorStopsItsSlideshowAndItsReceiver() {
        cacheSeedExpert();
        ActivityController<ProductMainActivity> c = Robolectric.buildActivity(ProductMainActivity.class, ProductMainActivity.newIntent("303")).setup();
        ProductMainActivity main = c.get();
        waitFor(() -> "1/1".equals(text(main, R.id.tv_pagerNum)));
        // The whole lifecycle, down to destroy, runs before either check.
        c.pause().stop().destroy();
        assertFalse("slideshow still posted", main.mHandler.hasMessages(0)); // a posted task is message 0
        // After destroy, no receiver may still match IMAGE_CHOOSE.
        assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent("IMAGE_CHOOSE")));
    }
}
