/*
 * Checks that MainActivity selects the tab named by the string given to newIntent, both at launch
 * and when a new intent reaches the running activity. It also checks that a tab click still works
 * after that, and that the orders tab stays selected when the activity is recreated.
 */
package cn.zalvoria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void selectsTheTabNamedByTheIntentAlsoWhenRunning() {
        // Going by the assertions, "3" selects the user tab and "2" the orders tab.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup();
        MainActivity a = c.get();
        assertTrue(a.findViewById(R.id.btn_user).isSelected());
        assertFalse(a.findViewById(R.id.btn_home).isSelected());
        // Delivers the intent to the running instance, so the same activity a is checked
        // afterwards.
        c.newIntent(MainActivity.newIntent("2"));
        assertTrue(a.findViewById(R.id.btn_order).isSelected());
        assertFalse(a.findViewById(R.id.btn_user).isSelected());
        a.findViewById(R.id.btn_shop).performClick();
        assertTrue(a.findViewById(R.id.btn_shop).isSelected());
    }

    @Test
    public void theOrdersTabSurvivesARotation() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("2")).setup();
        // recreate() destroys the activity and builds a new one, so the check reads the new
        // instance through c.get().
        c.recreate();
        assertTrue(c.get().findViewById(R.id.btn_order).isSelected());
    }
}
