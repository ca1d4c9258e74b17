/*
 * Robolectric tests of the settings screen against the backend of BackendTestCase: version and
 * update check, the screens its rows open, changing the account phone after an SMS code, changing
 * the password with the old one, logout and back. Server calls answer later, so results are
 * awaited by polling for toasts, started intents, finishing or backend state through waitFor. Most
 * tests cache the seed expert first; the account test puts a second expert into the expert_data
 * preference itself.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class USettingActivityTest extends BackendTestCase {

    private static USettingActivity start() {
        return Robolectric.buildActivity(USettingActivity.class, USettingActivity.newIntent()).setup().get();
    }

    private static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toastSays(String text) {
        // Polls because the toast appears only after the server answer arrives.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTheVersionAndFindsNoUpdate() {
        cacheSeedExpert();
        USettingActivity a = start();
        // The update row's label states the current version, and pressing it shows the no-update
        // toast at once.
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("最新版本", ((TextView) a.findViewById(R.id.tv_tag)).getText().toString());
        a.findViewById(R.id.lay_update).performClick();
        assertEquals("已经是最新版本了~~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensTheScreensItLeadsTo() {
        cacheSeedExpert();
        USettingActivity a = start();
        int[] rows = {R.id.lay_profile, R.id.lay_calendar, R.id.lay_password, R.id.lay_share, R.id.lay_about};
        // Rows and screens are paired by index, so both arrays must keep the same order and
        // length.
        Class<?>[] screens = {UProfileActivity.class, OrderSetUpActivity.class, UpdatePassActivity.class,
                ShareAppActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // Each intent is taken off the queue, so the next row is checked against its own
            // start.
            assertEquals(screens[i].getName(), nextStarted(a).getComponent().getClassName());
        }
    }

    @Test
    public void changesTheAccountOnlyWithTheRightCode() {
        String phone = "13900139000";
        SPUtils.put("expert_data", backend.expert(phone).toString());
        USettingActivity a = start();
        a.findViewById(R.id.lay_account_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已发送至手机号" + phone, ((TextView) dialog.findViewById(R.id.phone_num)).getText().toString());
        // Opening the dialog sends a code; the backend keeps the last one per phone, which is read
        // back here.
        waitFor(() -> backend.lastCode(phone) != null);
        String code = backend.lastCode(phone);
        EditText et_num = dialog.findViewById(R.id.et_num);
        // The wrong code always differs from the real one: if the real code is 0000, 1111 is used.
        et_num.setText(code.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.btn_ok).performClick();
        toastSays("验证码错误,请重新输入");
        // A wrong code keeps the dialog open for another try.
        assertTrue(dialog.isShowing());

        et_num.setText(code);
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent next = nextStarted(a);
        assertEquals(UpdateAccountPassActivity.class.getName(), next.getComponent().getClassName());
        // The right code closes the dialog and opens the account change screen.
        assertFalse(dialog.isShowing());

        UpdateAccountPassActivity u = Robolectric.buildActivity(UpdateAccountPassActivity.class, next).setup().get();
        ((EditText) u.findViewById(R.id.et_phone)).setText("13800138000");
        u.findViewById(R.id.btn_save).performClick();
        toastSays("该手机号已注册");
        ((EditText) u.findViewById(R.id.et_phone)).setText("13700137000");
        u.findViewById(R.id.btn_save).performClick();
        waitFor(u::isFinishing);
        // The account moves to the new phone: the old phone finds no record, the new one has the
        // same id 2, and the cached expert shows the new account.
        assertNull(backend.expert(phone));
        assertEquals(2, backend.expert("13700137000").get("id").getAsInt());
        assertEquals("13700137000", WCache.getCacheExpert().getExpert_account());
    }

    @Test
    public void changesTheLoginPasswordOnlyWithTheOldOne() {
        cacheSeedExpert();
        USettingActivity a = start();
        a.findViewById(R.id.lay_password).performClick();
        UpdatePassActivity u = Robolectric.buildActivity(UpdatePassActivity.class, nextStarted(a)).setup().get();
        EditText oldPass = u.findViewById(R.id.et_old_pass);
        ((EditText) u.findViewById(R.id.et_new_pass)).setText("abcdef");
        // 654321 is not the seed's password, so the save is refused and the screen stays open;
        // 123456 is accepted.
        oldPass.setText("654321");
        u.findViewById(R.id.btn_save).performClick();
        toastSays("原密码错误");
        assertFalse(u.isFinishing());
        oldPass.setText("123456");
        u.findViewById(R.id.btn_save).performClick();
        waitFor(u::isFinishing);
        // The backend stores the new password exactly as it was typed.
        assertEquals("abcdef", backend.expert("13800138000").get("expert_password").getAsString());
    }

    @Test
    public void logoutClearsTheExpertClosesTheScreensAndOpensLogin() {
        cacheSeedExpert();
        // The main screen is opened on tab 3 so that logout can be seen closing it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup().get();
        // Teach is set false first so that its reset to true by logout is visible.
        GlobalContext.setTeach(false);
        USettingActivity a = start();
        a.findViewById(R.id.lay_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出当前帐号(13800138000)",
                ((TextView) dialog.findViewById(R.id.tv_dialog_layout_msg)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_layout_sure).performClick();
        // Logout removes the expert from the preference and from WCache, finishes both screens,
        // sets the first-login flag and opens the login screen.
        assertNull(SPUtils.getString("expert_data"));
        assertNull(WCache.getCacheExpert());
        assertTrue(a.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(GlobalContext.isTeach());
        assertTrue(a.getSharedPreferences("firstLogin", Context.MODE_PRIVATE).getBoolean(GlobalContext.IS_FRIST, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheUserTab() {
        cacheSeedExpert();
        USettingActivity a = start();
        a.findViewById(R.id.btn_back).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back opens the main screen on tab 3 and finishes settings.
        assertEquals("3", main.getStringExtra("tab"));
        assertTrue(a.isFinishing());
    }
}
