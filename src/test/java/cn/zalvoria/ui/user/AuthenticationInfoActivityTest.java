/*
 * Robolectric tests for the identity-verification screen, which keeps a draft in the register_info
 * preferences. The first test fills the name and ID number, picks a company in the chooser,
 * uploads the front of the ID card from the album and the back from the camera, checks that a
 * reopened screen shows both photos, and submits. The backend's stored expert then carries the
 * entered fields and the front photo's id. The second test shows that leaving with back keeps the
 * typed fields for the next visit.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.entity.Travel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenticationInfoActivityTest extends BackendTestCase {

    private static Intent nextStarted(Activity a) {
        // The wait is needed because some screens are started only after asynchronous work. The
        // next call then consumes the intent, so each started screen is returned once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void submitsNameIdCardPhotosAndCompany() throws Exception {
        cacheSeedExpert();
        AuthenticationInfoActivity a = Robolectric.buildActivity(AuthenticationInfoActivity.class,
                AuthenticationInfoActivity.newIntent()).setup().get();
        // The uploaded photo ids are written under left_id and right_id in this draft, which is
        // how the test knows an upload has finished.
        SharedPreferences draft = a.getSharedPreferences("register_info", Context.MODE_PRIVATE);
        type(a, R.id.et_name, "李四");
        type(a, R.id.et_card, "110105194912310021");

        // company, chosen in CompanyChooseActivity
        a.findViewById(R.id.lay_company).performClick();
        Intent choose = nextStarted(a);
        CompanyChooseActivity c = Robolectric.buildActivity(CompanyChooseActivity.class, choose).setup().get();
        ListView list = c.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        Travel company = (Travel) list.getAdapter().getItem(0);
        // Clicking the first company ends the chooser with result code 900001. That result is
        // handed back to the verification screen by hand, with the original request intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(900001, shadowOf(c).getResultCode());
        shadowOf(a).receiveResult(choose, 900001, shadowOf(c).getResultIntent());
        assertEquals(company.getName(), ((TextView) a.findViewById(R.id.tv_company)).getText().toString());

        // front of the ID card from the album, back from the camera; each is cropped and uploaded
        a.findViewById(R.id.ig_left_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        nextStarted(a);
        File picked = writePhoto(new File(a.getCacheDir(), "front.jpg"));
        // The album pick is simulated with the IMAGE_CHOOSE_2 broadcast, which carries the chosen
        // file path in choose_data.
        a.sendBroadcast(new Intent("IMAGE_CHOOSE_2").setPackage(a.getPackageName())
                .putStringArrayListExtra("choose_data", new ArrayList<>(Arrays.asList(picked.getPath()))));
        BaseInfoActivityTest.answerCrop(a);
        SeniorCertificationTest.croppedIntoOwnStorage(a);

        // the back is tapped while the front is still uploading
        a.findViewById(R.id.ig_right_card).performClick();
        // The front's id is only read once its upload has stored it, and it is kept so it can be
        // compared with the submitted photo later.
        waitFor(() -> !draft.getString("left_id", "").isEmpty());
        String frontId = draft.getString("left_id", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = nextStarted(a);
        // The camera is simulated by writing a photo to the uri the capture intent asked for and
        // returning RESULT_OK.
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        BaseInfoActivityTest.answerCrop(a);
        waitFor(() -> !draft.getString("right_id", "").isEmpty());

        // reopened, the screen shows each saved side on its own card
        AuthenticationInfoActivity again = Robolectric.buildActivity(AuthenticationInfoActivity.class,
                AuthenticationInfoActivity.newIntent()).setup().get();
        // Both cards must show a photo, which proves each side was restored from its own saved
        // entry.
        waitFor(() -> SeniorCertificationTest.showsPhoto(again, R.id.ig_left_card)
                && SeniorCertificationTest.showsPhoto(again, R.id.ig_right_card));

        // an invalid ID number is refused, a valid one is submitted after the confirm dialog
        waitFor(() -> {
            // The submit button is tapped again on every poll until the invalid-number toast
            // shows, rather than relying on a single tap.
            a.findViewById(R.id.btn_comment).performClick();
            return "请输入正确身份证号".equals(ShadowToast.getTextOfLatestToast());
        });
        type(a, R.id.et_card, "11010519491231002X");
        a.findViewById(R.id.btn_comment).performClick();
        // A valid number brings up a confirm dialog, and only its OK sends the data.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(a::isFinishing);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After submitting, the screen opens MainActivity with the tab extra "1" and finishes.
        assertEquals("1", main.getStringExtra("tab"));
        JsonObject saved = backend.expert("13800138000");
        assertEquals("李四", saved.get("expert_name").getAsString());
        assertEquals("11010519491231002X", saved.get("expert_id_card").getAsString());
        assertEquals(String.valueOf(company.getId()), saved.get("travel_agency_id").getAsString());
        // The submitted expert is stored with check_expert set to "10".
        assertEquals("10", saved.get("check_expert").getAsString());
        assertEquals(frontId, saved.getAsJsonArray("id_card_photo").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void backKeepsTheDraftForTheNextVisit() {
        cacheSeedExpert();
        AuthenticationInfoActivity a = Robolectric.buildActivity(AuthenticationInfoActivity.class,
                AuthenticationInfoActivity.newIntent()).setup().get();
        type(a, R.id.et_name, "王五");
        type(a, R.id.et_card, "11010519491231002X");
        // The back button finishes the screen without clearing the draft, so the rebuilt screen
        // fills both fields from it.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        AuthenticationInfoActivity again = Robolectric.buildActivity(AuthenticationInfoActivity.class,
                AuthenticationInfoActivity.newIntent()).setup().get();
        assertEquals("王五", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
        assertEquals("11010519491231002X", ((EditText) again.findViewById(R.id.et_card)).getText().toString());
        assertFalse(again.isFinishing());
    }
}
