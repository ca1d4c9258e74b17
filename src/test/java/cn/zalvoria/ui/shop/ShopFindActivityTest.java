/*
 * Exercises the shop search screen and the scenic-spot product screen against the test backend. It
 * covers hot and history keywords, the all tab's product and scenic lists, paging in the platform
 * and expert tabs, and category filtering with pull-up loading. Helpers find chips by text, count
 * adapter rows or product rows, fake an upward drag with MotionEvents, and rebuild a fragment's
 * view through detach and attach. Failures come from offline or from a backend restart. The tests
 * check that a failed page is asked for again rather than skipped.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The tall screen lets more rows be laid out as children, which the checks read through
 * getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopFindActivityTest extends BackendTestCase {

    /**
     * Setup counts as done once the hot keyword group shows its six chips.
     */
    static ActivityController<ShopFindActivity> open() {
        cacheSeedExpert();
        ActivityController<ShopFindActivity> c = Robolectric.buildActivity(ShopFindActivity.class, ShopFindActivity.newIntent()).setup();
        waitFor(() -> ((ViewGroup) c.get().findViewById(R.id.flow_hot)).getChildCount() == 6);
        return c;
    }

    /**
     * Clicks the first chip in group flow whose text equals text, and fails the test if none
     * matches.
     */
    static void tapChip(Activity a, int flow, String text) {
        ViewGroup g = a.findViewById(flow);
        for (int i = 0; i < g.getChildCount(); i++)
            if (text.contentEquals(((TextView) g.getChildAt(i)).getText())) {
                g.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no chip " + text);
    }

    static int rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        // A list without an adapter counts as empty instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The results of a pull-to-refresh list (the list wraps its adapter with the loading rows). */
    static int results(View fragmentRoot) {
        ListView list = ((PullToRefreshListView) fragmentRoot.findViewById(R.id.list)).getRefreshableView();
        int n = 0;
        // Only Product items are counted, so the loading rows the wrapper adds are left out.
        if (list.getAdapter() != null) for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof cn.zalvoria.entity.ProductResp.Product) n++;
        return n;
    }

    static void pullUp(View v) {
        // One gesture: down at y 900, then ten moves 50 ms apart, each 60 px higher, then up at y
        // 300 after 600 ms. This 600 px upward drag pulls the list from its end.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 900, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 150, 900 - 600 * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 150, 300, 0));
    }

    /** The fragment's view is destroyed and made again while the fragment itself stays. */
    static View remade(ShopFindActivity a, String tag) {
        // Detaching destroys the fragment's view and attaching builds it anew.
        // executePendingTransactions runs each commit at once, so the returned view is the new
        // one.
        android.support.v4.app.FragmentManager fm = a.getSupportFragmentManager();
        android.support.v4.app.Fragment f = fm.findFragmentByTag(tag);
        fm.beginTransaction().detach(f).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(f).commit();
        fm.executePendingTransactions();
        return f.getView();
    }

    static boolean refreshing(View fragmentRoot) {
        return ((PullToRefreshListView) fragmentRoot.findViewById(R.id.list)).isRefreshing();
    }

    static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void hotKeywordSearchesAndIsKeptInTheHistoryUntilCleared() {
        ShopFindActivity a = open().get();
        // The history block stays hidden while the history is empty. After a hot-chip search,
        // emptying the search box shows it with that keyword.
        assertEquals(View.GONE, a.findViewById(R.id.lay_history).getVisibility());
        tapChip(a, R.id.flow_hot, "潜水");
        waitFor(() -> a.findViewById(R.id.lay_tag).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.et_search)).setText("");
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_history).getVisibility());
        tapChip(a, R.id.flow_history, "潜水");
        waitFor(() -> a.findViewById(R.id.lay_tag).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_history_del).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.lay_history).getVisibility());
        // Clearing the history also empties the list stored under shop_find_history.
        assertTrue(new cn.zalvoria.app.util.ListDataSave(a, "shop_find").getDataList("shop_find_history").isEmpty());
    }

    @Test
    public void allTabShowsProductsAndScenicSpotsThatOpenTheirScreens() {
        ShopFindActivity a = open().get();
        tapChip(a, R.id.flow_hot, "蜈支洲岛");
        // This search gives three platform rows with a more link, no expert list and one scenic
        // spot. The spot opens its screen with scenic_id 4, and a product row opens the detail
        // screen.
        waitFor(() -> a.findViewById(R.id.list_plat) != null && rows(a, R.id.list_plat) == 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_plat_more).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list_person).getVisibility());
        assertEquals(1, rows(a, R.id.list_scenic));
        ListView scenic = a.findViewById(R.id.list_scenic);
        scenic.performItemClick(scenic.getChildAt(0), 0, 0);
        Intent spot = nextStarted(a);
        assertEquals(ShopFindScenicActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals("4", spot.getStringExtra("scenic_id"));
        ListView plat = a.findViewById(R.id.list_plat);
        plat.performItemClick(plat.getChildAt(0), 0, 0);
        assertEquals(ProductDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // "more" switches to the platform tab
        a.findViewById(R.id.tv_plat_more).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_plat).getVisibility());
        // the next search's first row, a product without features, shows none
        tapChip(a, R.id.flow_hot, "潜水");
        // Matching the first row's name keeps the previous search's rows from satisfying the wait.
        waitFor(() -> plat.getChildCount() == 1 && "蜈支洲岛潜水体验".contentEquals(((TextView) plat.getChildAt(0).findViewById(R.id.tv_name)).getText()));
        assertEquals("", ((TextView) plat.getChildAt(0).findViewById(R.id.tv_feature)).getText().toString());
    }

    @Test
    public void platformAndExpertTabsPageTheResults() throws Exception {
        ActivityController<ShopFindActivity> c = open();
        ShopFindActivity a = c.get();
        Thread.sleep(2100); // the search box ignores a search in the first two seconds
        ((EditText) a.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> a.findViewById(R.id.lay_tag).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.lay_plat).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("findPlatFragment") != null
                && results(a.getSupportFragmentManager().findFragmentByTag("findPlatFragment").getView()) == 10);
        View plat = a.getSupportFragmentManager().findFragmentByTag("findPlatFragment").getView();
        // a failed page ends the pull and is asked for again by the next one
        offline(() -> {
            pullUp(plat.findViewById(R.id.list));
            waitFor(() -> !refreshing(plat) && a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        pullUp(plat.findViewById(R.id.list));
        waitFor(() -> results(plat) == 15);
        // a view made again shows page 1
        View platAgain = remade(a, "findPlatFragment");
        waitFor(() -> results(platAgain) == 10);

        a.findViewById(R.id.lay_person).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("findPersonFragment") != null
                && results(a.getSupportFragmentManager().findFragmentByTag("findPersonFragment").getView()) == 3);
        View person = a.getSupportFragmentManager().findFragmentByTag("findPersonFragment").getView();
        // The platform tab's toast is cleared, so the wait below needs a fresh error from the
        // expert tab.
        ShadowToast.reset();
        offline(() -> {
            pullUp(person.findViewById(R.id.list));
            waitFor(() -> !refreshing(person) && a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        pullUp(person.findViewById(R.id.list));
        waitFor(() -> !((PullToRefreshListView) person.findViewById(R.id.list)).isRefreshing());
        // back from a product's page the expert results start again at page 1
        c.pause().resume();
        waitFor(() -> results(person) == 3);
        Thread.sleep(300);
        waitFor(() -> results(person) == 3);
        View personAgain = remade(a, "findPersonFragment");
        waitFor(() -> results(personAgain) == 3);
    }

    @Test
    public void scenicSpotListsItsProductsByCategory() {
        cacheSeedExpert();
        // Opens spot 4's product screen; its grid starts with a single product.
        ShopFindScenicActivity a = Robolectric.buildActivity(ShopFindScenicActivity.class,
                ShopFindScenicActivity.newIntent("蜈支洲岛", "4")).setup().get();
        assertEquals("蜈支洲岛", ((TextView) a.findViewById(R.id.title)).getText().toString());
        AdapterView<?> grid = ((cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshGridView) a.findViewById(R.id.grid_view)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("蜈支洲岛潜水体验", ((cn.zalvoria.entity.ProductResp.Product) grid.getAdapter().getItem(0)).getName());
        // one row a line: the row has the grid's width for its name
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("蜈支洲岛潜水体验", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Equal widths show that the grid lays its rows out in a single column.
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        // The play category replaces the grid with that category's only product.
        a.findViewById(R.id.btn_play).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1
                && "蜈支洲岛门票".equals(((cn.zalvoria.entity.ProductResp.Product) grid.getAdapter().getItem(0)).getName()));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(ProductDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // the session ends (the server refuses); a refused pull-up gives its page back
        stopBackend();
        startBackend();
        java.util.List<String> asked = sent("get-scenic-product");
        cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshGridView pull = a.findViewById(R.id.grid_view);
        pullUp(pull);
        waitFor(() -> asked.size() == 1 && !pull.isRefreshing());
        pullUp(pull);
        waitFor(() -> asked.size() == 2);
        // Both requests ask for page_id=2, so the refused pull did not advance the page.
        assertTrue(asked.toString(), asked.get(0).contains("page_id=2") && asked.get(1).contains("page_id=2"));
    }
}
