/*
 * Fills the add-card form for the seed expert and presses next twice: first with two card numbers
 * that differ, then with two matching numbers that are too short.
 */
package cn.zalvoria.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

/** Adding a bank card: what the screen and the server refuse. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest extends BackendTestCase {

    @Test
    public void mismatchedOrMalformedCardNumbersAreRefused() {
        cacheSeedExpert();
        AccountDetailActivity a = Robolectric.buildActivity(AccountDetailActivity.class, AccountDetailActivity.newIntent()).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText("张导");
        ((EditText) a.findViewById(R.id.card_type)).setText("建设银行");
        ((EditText) a.findViewById(R.id.et_num)).setText("6227000011112222");
        ((EditText) a.findViewById(R.id.et_renum)).setText("6227000011112223");
        a.findViewById(R.id.tv_next).performClick();
        // The two numbers differ only in the last digit (2222 against 2223), and the refusal is
        // asserted at once, without a wait.
        assertEquals("两次输入的卡号不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_num)).setText("62270000");
        ((EditText) a.findViewById(R.id.et_renum)).setText("62270000");
        a.findViewById(R.id.tv_next).performClick();
        // The eight-digit pair passes the match check, but its refusal comes later and is waited
        // for; the screen must still be open afterwards.
        waitFor(() -> "请输入正确的银行卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
