/*
 * Unit checks on IdcardUtils.validateCard and on WheelView. The card cases cover 18-character
 * numbers with an upper- or lower-case X check character, a wrong check character and an
 * impossible date. They also cover a wrong length, 15-character numbers with a valid and an
 * invalid month, and null. The wheel test drags the wheel with made-up touch events and checks its
 * current item and listener values, then switches it to a second list through setShiAdapter.
 */
package cn.zalvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalvoria.app.util.IdcardUtils;
import cn.zalvoria.app.widget.wheel.ShengWheelAdapter;
import cn.zalvoria.app.widget.wheel.WheelView;

/** The rules the registration screens rest on: ID-card numbers and the scroll wheel. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idCardNumbersNeedABirthDateAndTheCheckCharacter() {
        assertTrue(IdcardUtils.validateCard("11010519491231002X"));
        // Both cases of X pass, so the check character is compared without regard to case.
        assertTrue(IdcardUtils.validateCard("11010519491231002x"));
        // Changing only the last character of the valid number makes it fail.
        assertFalse(IdcardUtils.validateCard("110105194912310021"));
        assertFalse(IdcardUtils.validateCard("110105194902300025"));
        // Sixteen characters is neither 15 nor 18, so the number fails.
        assertFalse(IdcardUtils.validateCard("1101051949123100"));
        // A 15-character number passes without any check character.
        assertTrue(IdcardUtils.validateCard("110105491231002"));
        assertFalse(IdcardUtils.validateCard("110105491331002"));
        // null gives false rather than an exception.
        assertFalse(IdcardUtils.validateCard(null));
    }

    @Test
    public void wheelFollowsADragAndTellsItsListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity, null);
        wheel.setAdapter(new ShengWheelAdapter(activity, Arrays.asList("北京市", "上海市", "广东省", "海南省")));
        activity.setContentView(wheel);
        // Running the main looper lets the wheel be laid out and get a size before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        final List<Integer> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(newValue));

        // The test treats one row as twice TEXT_SIZE; dragging up by two rows moves two items
        // forward, and each step is reported, so changes ends as [1, 2].
        int row = wheel.TEXT_SIZE * 2;
        long t = SystemClock.uptimeMillis();
        drag(wheel, t, 400, 400 - 2 * row);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(Arrays.asList(1, 2), changes);
        // The later start time keeps these events separate from the first gesture; dragging down
        // ten rows from item 2 stops at the first item, 0.
        drag(wheel, t + 1000, 100, 100 + 10 * row);
        assertEquals(0, wheel.getCurrentItem());

        wheel.setShiAdapter(new ShengWheelAdapter(null, Arrays.asList("广州市", "深圳市")));
        wheel.setCurrentItem(1);
        // With a null list the current item goes back to 0, and the setCurrentItem(1) that follows
        // leaves it at 0.
        wheel.setShiAdapter(new ShengWheelAdapter(null, null));
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(1);
        assertEquals(0, wheel.getCurrentItem());
    }

    private static void drag(View v, long t, int fromY, int toY) {
        // The arguments are down time, event time, action, x, y and meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 100 ms apart, evenly spaced by integer division; for example, from 400 to
            // 400-2*row, step 5 is at 400-row.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 150, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 150, toY, 0));
    }
}
