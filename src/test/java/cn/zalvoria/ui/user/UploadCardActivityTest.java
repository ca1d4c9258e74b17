/*
 * Drives the identity-certification screen through Robolectric against the test backend. The first
 * test fills in a name and an ID number, picks a company on a second screen, adds both card photos
 * and submits, then reads the stored expert record back. The second test starts from login data
 * without a certification status and checks that back simply closes the screen. In both tests the
 * login data is written with SPUtils before the activity is built, so it is in place when setup
 * runs.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadCardActivityTest extends BackendTestCase {

    /**
     * peek leaves the started intent queued and get removes it, so each call consumes exactly one
     * start and the next call sees the one after it.
     */
    private static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void submitsTheIdCardWithTheCompanyChosenInCompanyChange() throws Exception {
        SPUtils.put("expert_data", backend.expert("13900139000").toString());
        UploadCardActivity a = Robolectric.buildActivity(UploadCardActivity.class, UploadCardActivity.newIntent()).setup().get();
        TextView title = a.findViewById(R.id.tv_title);
        waitFor(() -> "修改认证信息".equals(title.getText().toString()));
        ((EditText) a.findViewById(R.id.et_name)).setText("李四");
        ((EditText) a.findViewById(R.id.et_card)).setText("110105194912310021");

        a.findViewById(R.id.lay_company).performClick();
        Intent choose = nextStarted(a);
        CompanyChangeActivity c = Robolectric.buildActivity(CompanyChangeActivity.class, choose).setup().get();
        ListView list = c.findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 1);
        // Row 1 is the second row, and the wait for more than one row makes sure it exists; the
        // agency id 4 checked at the end comes from this pick.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(900002, shadowOf(c).getResultCode());
        // Robolectric passes no result between two separately built activities, so the chooser's
        // code and intent are handed back by hand, together with the intent that started it.
        shadowOf(a).receiveResult(choose, 900002, shadowOf(c).getResultIntent());
        assertEquals("椰风旅游服务有限公司", ((TextView) a.findViewById(R.id.tv_company)).getText().toString());

        SeniorCertificationTest.cropPhoto(a, R.id.ig_left_card); // still uploading when the back is taken
        SeniorCertificationTest.croppedIntoOwnStorage(a);
        SeniorCertificationTest.takePhoto(a, R.id.ig_right_card);
        waitFor(() -> SeniorCertificationTest.showsPhoto(a, R.id.ig_left_card));
        a.findViewById(R.id.btn_comment).performClick();
        // The first number ends in 1, but its check digit works out to X: the weighted sum of the
        // first 17 digits is 167, 167 mod 11 is 2, and remainder 2 maps to X, so a toast refuses
        // it.
        assertEquals("请输入正确身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_card)).setText("11010519491231002X");
        a.findViewById(R.id.btn_comment).performClick();
        // A valid number brings up a confirmation dialog, and its OK button carries the submission
        // on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(a::isFinishing);
        // Once the screen finishes, it has started the profile screen.
        assertEquals(UProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JsonObject saved = backend.expert("13900139000");
        assertEquals("李四", saved.get("expert_name").getAsString());
        assertEquals("11010519491231002X", saved.get("expert_id_card").getAsString());
        assertEquals("4", saved.get("travel_agency_id").getAsString());
        // After submission the stored status reads 10, and two ID-card photos are kept, one for
        // each side.
        assertEquals("10", saved.get("check_expert").getAsString());
        assertEquals(2, saved.getAsJsonArray("id_card_photo").size());
    }

    @Test
    public void backLeavesWhenTheLoginHoldsNoCertificationStatus() {
        // deepCopy keeps the removal of check_expert off the object that backend.expert returned,
        // so only the login data saved here lacks the status.
        JsonObject expert = backend.expert("13900139000").deepCopy();
        expert.remove("check_expert");
        SPUtils.put("expert_data", expert.toString());
        UploadCardActivity a = Robolectric.buildActivity(UploadCardActivity.class, UploadCardActivity.newIntent()).setup().get();
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
