/*
 * Opens the user tab of MainActivity against the test backend, either after logging in through the
 * login form or with the seeded expert cached, and waits for each section's data. mark reads
 * calendar cells and collect gathers thumbnails by walking the view tree, because those views only
 * appear as pages and images load. Started intents are taken with getNextStartedActivity, which
 * consumes each one.
 */
package cn.zalvoria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.ui.login.LoginActivity;
import cn.zalvoria.ui.user.CertActivity;
import cn.zalvoria.ui.user.OrderSetUpActivity;
import cn.zalvoria.ui.user.USettingActivity;
import cn.zalvoria.ui.user.UserCommentActivity;
import cn.zalvoria.ui.user.UserOriginalImgActivity;
import cn.zalvoria.ui.user.adapter.ImageData;
import cn.zalvoria.ui.user.product.ProductMainActivity;

/** The user tab of MainActivity: header, introduction, shared images, comments and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest extends BackendTestCase {

    /**
     * The seeded expert is not cached here, so callers run cacheSeedExpert first.
     */
    private static MainActivity openUserTab() {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void afterLoginTheUserTabShowsTheHeaderFromTheBackend() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent()).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The test waits for the login screen to finish, then builds MainActivity from the intent
        // that screen started.
        waitFor(login::isFinishing);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // a stale cached name: the header's reply replaces the cached expert
        com.google.gson.JsonObject stale = backend.expert("13800138000");
        // A renamed copy written into the expert_data preference makes the cache stale, so the
        // checks below show that the name comes from the backend's reply.
        stale.addProperty("expert_name", "旧名字");
        SPUtils.put("expert_data", stale.toString());
        a.findViewById(R.id.btn_user).performClick();
        waitFor(() -> "张导".equals(text(a, R.id.username)));
        // The reply also replaces the cached expert, not only the header view.
        assertEquals("张导", WCache.getCacheExpert().getExpert_name());
        assertEquals("关于张导", text(a, R.id.tv_title));
        assertEquals("300", text(a, R.id.tv_price));
        assertEquals("历史文化", text(a, R.id.btn_1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_3).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_tools).findViewById(R.id.ig_guide).getVisibility());
        TextView remark = a.findViewById(R.id.tv_remark);
        // The introduction starts at 4 lines, and each tap switches between 4 and 999.
        assertEquals(4, remark.getMaxLines());
        remark.performClick();
        assertEquals(999, remark.getMaxLines());
        remark.performClick();
        assertEquals(4, remark.getMaxLines());
    }

    /** What the calendar shows under the day (the lowest open price, 有约 or 休), or null while its page is not laid out. */
    private static String mark(MainActivity a, LocalDate day) {
        // Idling first lets posted layout and adapter work run, so a newly paged month has
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = a.findViewById(R.id.months_infinite_pager);
        // A ViewPager keeps neighbouring pages too, so the same date can show on more than one
        // page.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                // Child j of a page shows adapter position firstVisible + j.
                int position = page.getFirstVisiblePosition() + j;
                Date date = (Date) page.getAdapter().getItem(position);
                // the third week always lies in the page's own month
                Date inMonth = (Date) page.getAdapter().getItem(14);
                // A date matches only on the page whose own month is the month of day, so a
                // spill-over cell of a neighbouring month's grid is not read.
                if (new java.sql.Date(date.getTime()).toLocalDate().equals(day)
                        && YearMonth.from(new java.sql.Date(inMonth.getTime()).toLocalDate()).equals(YearMonth.from(day))) {
                    return ((TextView) page.getChildAt(j).findViewById(R.id.calendar_dot)).getText().toString();
                }
            }
        }
        // Null lets callers keep waiting while the page is not laid out yet.
        return null;
    }

    @Test
    public void serviceCalendarShowsTheMonthsServiceTimes() {
        cacheSeedExpert();
        MainActivity a = openUserTab();
        YearMonth month = YearMonth.now(), next = month.plusMonths(1);
        // The first mark is waited for because the service times arrive after the tab opens.
        waitFor(() -> "¥240".equals(mark(a, month.atDay(15))));
        // getMonthValue has no leading zero, so March reads 3月.
        assertEquals(month.getYear() + "年" + month.getMonthValue() + "月", text(a, R.id.calendar_month_year_textview));
        assertEquals("有约", mark(a, month.atDay(8)));
        assertEquals("休", mark(a, month.atDay(22)));
        a.findViewById(R.id.calendar_right_arrow).performClick();
        // The next month's marks are waited for again after the arrow is tapped.
        waitFor(() -> "¥180".equals(mark(a, next.atDay(5))));
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", text(a, R.id.calendar_month_year_textview));
    }

    @Test
    public void sharedImagesOpenFullScreen() {
        cacheSeedExpert();
        MainActivity a = openUserTab();
        ViewGroup recycler = a.findViewById(R.id.recycler);
        List<View> thumbs = new ArrayList<>();
        // the thumbnails answer taps once their image is in (Volley hands images over after a delay)
        waitFor(() -> {
            // Each poll idles the main looper for 100 ms and rebuilds the list from scratch, since
            // the recycler may rebind its rows between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            thumbs.clear();
            collect(recycler, R.id.thumbnail, thumbs);
            // Three thumbnails must exist and the second must carry its ImageData tag before it is
            // tapped.
            return thumbs.size() == 3 && thumbs.get(1).getTag() instanceof ImageData;
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_my_share).getVisibility());
        thumbs.get(1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(UserOriginalImgActivity.class.getName(), started.getComponent().getClassName());
        // The URL is searched in the text of all extras, so the check does not depend on the
        // extra's key.
        assertTrue(started.getExtras().toString().contains("/v1/b/upload/image/22.jpg"));
    }

    private static void collect(View root, int id, List<View> into) {
        // Preorder walk that includes root itself.
        if (root.getId() == id) into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), id, into);
        }
    }

    @Test
    public void commentPreviewLeadsToAllComments() {
        cacheSeedExpert();
        MainActivity a = openUserTab();
        waitFor(() -> a.findViewById(R.id.lay_comment).getVisibility() == View.VISIBLE);
        ListView list = a.findViewById(R.id.comment_list);
        assertEquals(10, list.getAdapter().getCount());
        // getView with no convert view inflates a fresh row, whatever is laid out.
        assertEquals("李女士", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        a.findViewById(R.id.btn_comment).performClick();
        assertEquals(UserCommentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsLeadToSettingsCertificationNewProductAndServiceTimes() {
        cacheSeedExpert();
        MainActivity a = openUserTab();
        // ids and screens are parallel arrays: the button at index i should start the screen at
        // index i.
        int[] ids = {R.id.btn_setting, R.id.lay_tools, R.id.btn_product_add, R.id.btn_order_set};
        Class<?>[] screens = {USettingActivity.class, CertActivity.class, ProductMainActivity.class, OrderSetUpActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // Taking each intent empties the queue, so each pass checks only its own click. A
            // click that starts nothing fails with a null intent.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
