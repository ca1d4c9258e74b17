/*
 * Types keywords into the place search and checks its paged results. The first page gives ten
 * places and pulling up at the bottom brings the total to twenty. A new keyword starts a fresh
 * first page, pulling past the last page changes nothing, and a search with no result shows a tip
 * instead of the list.
 */
package cn.zalvoria.ui.user.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;

/** The place search the product's destination is picked from. */
@RunWith(RobolectricTestRunner.class)
public class PositionSearchListActivityTest extends BackendTestCase {

    private static void drag(View v, int fromY, int toY) {
        long t = System.currentTimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // From 330 to 10, each of the ten MOVEs steps 32 pixels ((10 - 330) * i / 10 in
            // integer arithmetic), 50 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 150, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 150, toY, 0));
    }

    @Test
    public void searchesTheLocatedCityAndPagesToTheSecondPage() {
        PositionSearchListActivity a = Robolectric.buildActivity(PositionSearchListActivity.class,
                PositionSearchListActivity.newIntent(null)).setup().get();
        EditText keyword = a.findViewById(R.id.editText);
        PullToRefreshListView refresh = a.findViewById(R.id.list);
        ListView list = refresh.getRefreshableView();
        keyword.setText("北京市");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("故宫博物院", ((PoiInfo) list.getAdapter().getItem(0)).name);

        // The last row is put in view and the main looper is idled so that layout settles before
        // the pull-up, which is made from the end of the list.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, 330, 10);
        // The count doubles to 20, so the second page also held ten places.
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("圆明园遗址公园", ((PoiInfo) list.getAdapter().getItem(12)).name);

        // a new keyword starts again from its first page; places of other cities are not found
        keyword.setText("公园");
        // The count falls to 6 instead of growing past 20, so the new keyword replaced the earlier
        // results.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("天坛公园", ((PoiInfo) list.getAdapter().getItem(0)).name);
        // pulled up past its last page, the places already shown stay
        list.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, 330, 10);
        // The refresh state must end even though no further places arrive.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        keyword.setText("蜈支洲");
        // With no result the tip is shown and the whole pull-to-refresh list is hidden.
        waitFor(() -> a.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());
    }
}
