/*
 * Walks the wallet entry twice with the seeded expert cached. The first time goes through the SMS
 * code and payment password dialogs, checked against the code and flag that the test backend
 * records. The second time goes straight into the wallet. dialogWith picks the newest showing
 * dialog that holds a given view.
 */
package cn.zalvoria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.user.account.AccountMainActivity;

/** The wallet entry of the user tab: a payment password is set after an SMS check, then the wallet opens directly. */
@RunWith(RobolectricTestRunner.class)
public class UserWalletTest extends BackendTestCase {
    private static final String PHONE = "13800138000";

    /** The last shown dialog that holds this view (a progress dialog may show above it). */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, skipping dialogs already dismissed. Returns null when no showing dialog
        // holds the view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    @Test
    public void paymentPasswordIsSetAfterTheCodeThenTheWalletOpensDirectly() {
        cacheSeedExpert();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup().get();
        a.findViewById(R.id.account_binding).performClick();
        Dialog verify = dialogWith(R.id.phone_num);
        assertEquals("已发送至手机号" + PHONE, ((TextView) verify.findViewById(R.id.phone_num)).getText().toString());
        // The code is read from the backend once it has been sent.
        waitFor(() -> backend.lastCode(PHONE) != null);
        String code = backend.lastCode(PHONE);
        ((EditText) verify.findViewById(R.id.et_num)).setText(code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "验证码错误,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.et_num)).setText(code);
        verify.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogWith(R.id.passwordView) != null);
        Dialog password = dialogWith(R.id.passwordView);
        assertEquals("设置余额支付密码", ((TextView) password.findViewById(R.id.title)).getText().toString());
        ((EditText) password.findViewById(R.id.inputView)).setText("246810");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AccountMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.expert(PHONE).get("passord").getAsBoolean());

        cacheSeedExpert();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup().get();
        // Counting the shown dialogs before the tap proves that the second entry opens none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        again.findViewById(R.id.account_binding).performClick();
        assertEquals(AccountMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
