/*
 * Exercises the registration form that FirstActivity shows when its regist button is clicked,
 * reading widgets from the fragment_regist view. openRegistration builds the activity, clicks
 * through, and stores the controller, activity and form in fields that type and click then use, so
 * each test must call it first. One test registers a new phone using the code the backend
 * recorded. The other covers an already registered phone, a code that is too short, and the clause
 * and back buttons.
 */
package cn.zalvoria.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.ui.user.BaseInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistFragmentTest extends BackendTestCase {

    private ActivityController<FirstActivity> controller;
    private FirstActivity a;
    private View form;

    private void openRegistration() {
        controller = Robolectric.buildActivity(FirstActivity.class).setup();
        a = controller.get();
        a.findViewById(R.id.btn_regist).performClick();
        // Idling the main looper lets the fragment change started by the click finish, so
        // fragment_regist exists when it is looked up.
        shadowOf(a.getMainLooper()).idle();
        form = a.findViewById(R.id.fragment_regist);
        assertNotNull(form.findViewById(R.id.btn_verify_code));
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void click(int id) {
        form.findViewById(id).performClick();
    }

    @Test
    public void registersNewPhoneEndToEnd() {
        openRegistration();
        type(R.id.et_phone, "13700137000");
        click(R.id.btn_verify_code);
        // The verification code is read from the backend's record for this phone, so the test
        // waits until the send request has been handled.
        waitFor(() -> backend.lastCode("13700137000") != null);
        type(R.id.et_share, "ZD2024");
        // Typing the invite code alone starts a lookup, whose result shows as a toast naming the
        // inviting user.
        waitFor(() -> "邀请用户:张导".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_verification, backend.lastCode("13700137000"));
        type(R.id.et_password, "secret1");
        click(R.id.ck_checkbox);
        click(R.id.btn_regist);
        waitFor(() -> WCache.getCacheExpert() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseInfoActivity.class.getName(), next.getComponent().getClassName());
        // The cached expert's id must equal the id the backend gave the new phone, and
        // check_expert starts at "0".
        assertEquals(backend.expert("13700137000").get("id").getAsInt(), WCache.getCacheExpert().getId().intValue());
        assertEquals("0", WCache.getCacheExpert().getCheck_expert());

        // the code's 60 s cooldown still runs when the registration screen goes
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void registeredPhoneShortCodeRulesAndBack() {
        openRegistration();
        type(R.id.et_phone, "13800138000");
        click(R.id.btn_verify_code);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.et_phone, "13600136000");
        type(R.id.et_verification, "12");
        type(R.id.et_password, "secret1");
        click(R.id.ck_checkbox);
        click(R.id.btn_regist);
        // Code "12" is refused with tip_verify_code before anything is stored, so the backend has
        // no expert for this phone.
        assertEquals(a.getString(R.string.tip_verify_code), ShadowToast.getTextOfLatestToast());
        assertNull(backend.expert("13600136000"));

        click(R.id.btn_privacy_clause);
        assertEquals(Paragraph.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_back);
        assertEquals(FirstActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
