/*
 * Robolectric tests of FirstActivity's routing: with no expert set up it stays open and its login
 * button starts LoginActivity, while after cacheSeedExpert it finishes during setup and starts
 * MainActivity with the tab extra "1".
 */
package cn.zalvoria.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends BackendTestCase {

    @Test
    public void withoutExpertOffersLogin() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // A false isFinishing shows the activity stayed on screen, which the login click below
        // needs.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withCachedExpertOpensHomeTab() {
        cacheSeedExpert();
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Finishing inside setup() means the redirect happened during creation, before any user
        // input.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tab"));
    }
}
