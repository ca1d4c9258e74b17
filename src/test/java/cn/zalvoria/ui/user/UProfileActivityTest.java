/*
 * Robolectric tests of the profile editor against the backend of BackendTestCase. start caches the
 * seed expert and waits for the job field to fill, which marks the loaded profile; each edit then
 * goes through its own control: the camera and crop flow for the avatar, a hidden choice layout
 * for gender, a wheel popup for the city, and the tag and signature editors answered through
 * result intents. Saving is asynchronous and confirmed by a toast, after which the stored expert
 * record is compared field by field. Further tests cover leaving with unsaved changes, asking to
 * change company and opening the senior certification choice.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.widget.wheel.WheelView;
import cn.zalvoria.constant.WCache;

/**
 * Native graphics mode lets the uploaded avatar decode as a real bitmap, so its 120 px width can
 * be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UProfileActivityTest extends BackendTestCase {

    private static UProfileActivity start() {
        cacheSeedExpert();
        UProfileActivity a = Robolectric.buildActivity(UProfileActivity.class, UProfileActivity.newIntent()).setup().get();
        EditText job = a.findViewById(R.id.et_job);
        // The job field is filled only once the profile has loaded, so tests that start here never
        // read empty fields.
        waitFor(() -> job.getText().length() > 0);
        return a;
    }

    private static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Getting the intent removes it, so the next call waits for the following start.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void editsTheProfileAndSavesIt() throws Exception {
        UProfileActivity a = start();
        assertEquals("导游", ((EditText) a.findViewById(R.id.et_job)).getText().toString());
        assertEquals("北京市.北京市", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
        // Tags are shown joined with a trailing comma after each one, the last one included.
        assertEquals("历史文化,美食探店,亲子游,", ((TextView) a.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("修改所属公司", ((TextView) a.findViewById(R.id.tv_see)).getText().toString());
        // The company name arrives after the rest of the profile and needs its own wait.
        waitFor(() -> "京华国际旅行社".equals(((TextView) a.findViewById(R.id.tv_company)).getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_add_senior).getVisibility());

        // avatar from the camera: photo, crop, upload
        a.findViewById(R.id.img_head).performClick();
        // Same camera, write, result and crop steps as SeniorCertificationTest.cropPhoto, done
        // inline for the avatar view.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = nextStarted(a);
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        BaseInfoActivityTest.answerCrop(a);
        waitFor(() -> a.<android.widget.ImageView>findViewById(R.id.img_head).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) a.<android.widget.ImageView>findViewById(R.id.img_head).getDrawable()).getBitmap().getWidth() == 120);
        // Waiting until no photo thread is left makes sure the new icon id is set before saving;
        // the check that expert_icon_id is no longer 1 relies on this.
        waitFor(() -> photoThreads(UProfileActivity.class) == 0);

        a.findViewById(R.id.lay_sex).performClick();
        // Pressing the sex row only shows the choice layout; picking female hides it again and
        // checks the form's femaleButton, saved as gender 2 (male is saved as 1).
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_ck).getVisibility());
        a.findViewById(R.id.ck_femaleButton).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.lay_ck).getVisibility());
        assertTrue(((RadioButton) a.findViewById(R.id.femaleButton)).isChecked());

        a.findViewById(R.id.lay_city).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.province)).setCurrentItem(3);
        ((WheelView) popup.getContentView().findViewById(R.id.city)).setCurrentItem(1);
        assertEquals("海南省,三亚市", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());

        ((EditText) a.findViewById(R.id.et_job)).setText("潜水教练");
        a.findViewById(R.id.lay_tag).performClick();
        // The tag editor's answer is stored as a JSON array in expert_specialty.
        shadowOf(a).receiveResult(nextStarted(a), TagActivity.TAG_RESULT,
                new Intent().putStringArrayListExtra(TagActivity.SEND_ARRAY, new ArrayList<>(Arrays.asList("潜水", "老司机"))));
        a.findViewById(R.id.lay_sign).performClick();
        // The signature editor's text fills tv_sign and is saved in the expert_introduce field.
        shadowOf(a).receiveResult(nextStarted(a), SignActivity.SIGN_RESULT, new Intent().putExtra(SignActivity.SEND_MSG, "带你看海"));
        assertEquals("带你看海", ((TextView) a.findViewById(R.id.tv_sign)).getText().toString());

        a.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = backend.expert("13800138000");
        assertEquals("2", saved.get("expert_gender").getAsString());
        assertEquals("潜水教练", saved.get("job").getAsString());
        assertEquals("460000", saved.get("province_id").getAsString());
        assertEquals("460200", saved.get("city_id").getAsString());
        assertEquals("[\"潜水\",\"老司机\"]", saved.get("expert_specialty").toString());
        assertEquals("带你看海", saved.get("expert_introduce").getAsString());
        assertTrue(!saved.get("expert_icon_id").getAsString().equals("1"));

        // saved: back leaves without asking
        a.findViewById(R.id.btn_back).performClick();
        // After a successful save, back opens settings and finishes without any dialog.
        assertEquals(USettingActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aProfileWithoutGenderStillShowsItsFieldsAndSaves() throws Exception {
        JsonObject e = backend.expert("13800138000");
        // Gender is posted empty straight to the backend; the specialties are sent again as
        // indexed, URL-encoded fields so the request keeps them.
        StringBuilder form = new StringBuilder("expert_gender=&expert_id=" + e.get("id") + "&access_token=" + e.get("access_token").getAsString());
        for (int i = 0; i < e.getAsJsonArray("expert_specialty").size(); i++)
            form.append("&expert_specialty[" + i + "]=").append(URLEncoder.encode(e.getAsJsonArray("expert_specialty").get(i).getAsString(), "UTF-8"));
        post("expert/save-expert-base-info", form.toString());
        UProfileActivity a = start();
        // The expected city text is built with WCache.getShowArea from the stored ids, so it
        // matches however the ids are shown.
        assertEquals(WCache.getShowArea(e.get("province_id").getAsString(), e.get("city_id").getAsString()),
                ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
        // Without a gender the screen must still show the city and the signature and be able to
        // save a new gender.
        assertEquals(e.get("expert_introduce").getAsString(), ((TextView) a.findViewById(R.id.tv_sign)).getText().toString());
        a.findViewById(R.id.lay_sex).performClick();
        a.findViewById(R.id.ck_maleButton).performClick();
        a.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", backend.expert("13800138000").get("expert_gender").getAsString());
    }

    @Test
    public void leavingWithUnsavedChangesAsksAndReturnsToSettings() {
        UProfileActivity a = start();
        String job = backend.expert("13800138000").get("job").getAsString();
        ((EditText) a.findViewById(R.id.et_job)).setText(job + "2");
        a.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("返回之后，您修改的认证信息将不会提交审核", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(USettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Leaving through the dialog sends nothing, so the stored job keeps its old value.
        assertEquals(job, backend.expert("13800138000").get("job").getAsString());
    }

    @Test
    public void anApprovedExpertAsksToChangeCompany() {
        UProfileActivity a = start();
        a.findViewById(R.id.lay_authentication).performClick();
        Intent change = nextStarted(a);
        assertEquals(CompanyChangeActivity.class.getName(), change.getComponent().getClassName());
        CompanyChangeActivity c = Robolectric.buildActivity(CompanyChangeActivity.class, change).setup().get();
        ListView list = c.findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 1);
        // The list starts with position 0 checked, and picking that entry is refused with a toast.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> "已是该公司的达人".equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Picking another company finishes the list screen once the request is stored.
        waitFor(c::isFinishing);
        JsonObject saved = backend.expert("13800138000");
        // The request is recorded with change_status 10 and the target agency 4, while
        // travel_agency_id stays 1 until the change is decided.
        assertEquals("10", saved.get("change_status").getAsString());
        assertEquals("1", saved.get("travel_agency_id").getAsString());
        assertEquals("4", saved.get("change_travel_agency_id").getAsString());
    }

    @Test
    public void seniorCertificationOpensTheChoiceThenTheChosenScreen() {
        UProfileActivity a = start();
        a.findViewById(R.id.lay_add_senior).performClick();
        Intent senior = nextStarted(a);
        assertEquals(SeniorActivity.class.getName(), senior.getComponent().getClassName());
        SeniorActivity s = Robolectric.buildActivity(SeniorActivity.class, senior).setup().get();
        // Each row of the choice screen opens its own certification screen; nextStarted takes them
        // one after the other.
        s.findViewById(R.id.lay_driver).performClick();
        assertEquals(DriverActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        s.findViewById(R.id.lay_business).performClick();
        assertEquals(BusinessActivity.class.getName(), nextStarted(s).getComponent().getClassName());
    }
}
