/*
 * Drives LoginActivity's phone and password form against the backend inherited from
 * BackendTestCase. start builds the activity from LoginActivity.newIntent, and type fills both
 * fields and clicks login. Each test then checks where the activity went and what WCache holds.
 */
package cn.zalvoria.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.constant.WCache;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTestCase {

    private LoginActivity start() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent());
        return c.setup().get();
    }

    private void type(LoginActivity a, String phone, String pass) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(pass);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logsInWithPhoneAndPasswordAndOpensHomeTab() {
        LoginActivity a = start();
        type(a, "13800138000", "123456");
        // The login reply is asynchronous, so the test waits for the activity to finish before it
        // reads the started intent and the cached expert.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tab"));
        assertEquals("张导", WCache.getCacheExpert().getExpert_name());
        assertEquals(Integer.valueOf(1), WCache.getCacheExpert().getId());
    }

    @Test
    public void refusedLoginShowsServerMessage() {
        LoginActivity a = start();
        type(a, "13800138000", "wrong-pass");
        // A refused login shows only as the server's message in the latest toast. The activity
        // stays open and no expert is cached.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(WCache.getCacheExpert());
    }

    @Test
    public void blankOrMalformedInputIsNotSent() {
        LoginActivity a = start();
        // Each invalid case is rejected synchronously: the toast is checked right after the click,
        // with no waitFor. A blank phone and a seven-digit phone both give tip_phone, and a
        // password of one space counts as blank and gives tip_pass.
        type(a, "", "123456");
        assertEquals(a.getString(R.string.tip_phone), ShadowToast.getTextOfLatestToast());
        type(a, "1380013", "123456");
        assertEquals(a.getString(R.string.tip_phone), ShadowToast.getTextOfLatestToast());
        type(a, "13800138000", " ");
        assertEquals(a.getString(R.string.tip_pass), ShadowToast.getTextOfLatestToast());
        // No started activity and no cached expert show that none of the three attempts logged in.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(WCache.getCacheExpert());
    }
}
