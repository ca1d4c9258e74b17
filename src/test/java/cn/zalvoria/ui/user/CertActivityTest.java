/*
 * Exercises the certification centre and its upload form for guide, expert and merchant
 * verification against the test backend. Tests log an expert in through preferences, open
 * CertActivity, tap into UploadGuideActivity with the category the centre passes, fill the form
 * through wheel popups, the image dialog and typed fields, save, and where the centre's label is
 * checked hand the form's result back with returnTo. settle counts the pending Volley requests so
 * each step runs after the answers it depends on, and the AsyncTask executor is made synchronous
 * so photo uploads finish inside the step that started them. The backend record read through cert
 * is what proves each save.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.widget.wheel.WheelView;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.ui.popup.TypePopupWindow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertActivityTest extends BackendTestCase {

    @Before
    public void setUp() {
        WCache.getCahceTravel().clear(); // as on a fresh start: the popups load the agencies of the chosen type
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // uploads finish before the next step
    }

    /** A new expert whose identity is in review (ID card photos on the server), logged in. */
    private static void loginNewExpert(String phone) throws IOException {
        // Registers through the same endpoints the app uses, reading the verification code back
        // from the backend, then submits the identity data so the ID card counts as in review.
        post("expert/send-verification-code", "is_reg=1&expert_account=" + phone);
        post("expert/reg", "expert_account=" + phone + "&expert_password=123456&source=20&verification_code="
                + backend.lastCode(phone));
        JsonObject e = backend.expert(phone);
        JsonObject r = post("expert/save-expert-certification-info", "expert_id=" + e.get("id") + "&access_token="
                + e.get("access_token").getAsString() + "&expert_name=Li&expert_id_card=11010519491231002X"
                + "&id_card_images[0]=2&id_card_images[1]=3&travel_agency_id=1");
        // 0 is the success code; the expert is read again after the certification post so the
        // stored login carries the updated record, and storing it under expert_data is what makes
        // the activities see a logged-in expert.
        assertEquals(0, r.get("code").getAsInt());
        SPUtils.put("expert_data", backend.expert(phone).toString());
    }

    private static JsonObject cert(String phone) {
        // The certification part of the expert's record as the backend holds it now.
        return backend.expert(phone).getAsJsonObject("cert");
    }

    /** Waits until every Volley request has been answered and delivered. */
    private static void settle() {
        waitFor(() -> {
            int[] pending = {0};
            // cancelAll is used only to visit each queued request: the filter counts it and
            // answers false, because the count stays positive, so nothing is cancelled; an empty
            // queue leaves the count at 0 and ends the wait.
            GlobalContext.getInstance().getRequestQueue().cancelAll(r -> ++pending[0] < 0);
            return pending[0] == 0;
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static CertActivity startCert() {
        CertActivity c = Robolectric.buildActivity(CertActivity.class, CertActivity.newIntent()).setup().get();
        // Lets the requests the centre sends on opening be answered before the tests read its
        // labels.
        settle();
        return c;
    }

    /** Opens the certification screen from the centre, as the expert taps it. */
    private static UploadGuideActivity open(CertActivity c, String category) {
        c.findViewById(R.id.btn_guide).performClick();
        // The form is started for a result with UPLOAD_CARD and the category the centre holds: 0
        // before any verification, then the saved category, 20 for guide, 10 for expert and 30 for
        // merchant in the tests below.
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(UploadGuideActivity.UPLOAD_CARD, started.requestCode);
        assertEquals(category, started.intent.getStringExtra(UploadGuideActivity.ID_CATEGORY));
        // Building the form from the started intent gives it the same extras, and lets returnTo
        // use its intent as the request being answered.
        UploadGuideActivity u = Robolectric.buildActivity(UploadGuideActivity.class, started.intent).setup().get();
        settle();
        return u;
    }

    /** Hands the screen's result back to the centre. */
    private static void returnTo(CertActivity c, UploadGuideActivity u) {
        waitFor(u::isFinishing);
        // The form's own result code and data are replayed into the centre, which then updates its
        // verification label.
        shadowOf(c).receiveResult(u.getIntent(), shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
    }

    /** Turns the wheel of the popup that the view opens to the item with this text. */
    private static void pick(Activity a, int id, String item) {
        a.findViewById(id).performClick();
        // The type picker and the agency and company pickers all keep their wheel under
        // R.id.travel, so one lookup serves them.
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WheelView wheel = popup.getContentView().findViewById(R.id.travel);
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            // The adapter is scanned by item text; setting the wheel selects with no confirm, and
            // settle lets any request that selection starts finish. A text that is not offered
            // fails the test instead of leaving a wrong item picked.
            if (item.equals(wheel.getAdapter().getItem(i))) {
                wheel.setCurrentItem(i);
                settle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private static void album(Activity a, int id) throws IOException {
        a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // Takes the chooser start off the queue unchecked; the pick arrives as the IMAGE_CHOOSE
        // broadcast, and each view id gets its own file name so two picks on one form are
        // different files.
        shadowOf(a).getNextStartedActivity();
        File picked = writePhoto(new File(a.getCacheDir(), "album" + id + ".jpg"));
        a.sendBroadcast(new Intent("IMAGE_CHOOSE").setPackage(a.getPackageName())
                .putStringArrayListExtra("choose_data", new ArrayList<>(List.of(picked.getPath()))));
        // Idling runs the broadcast and whatever the form posts to the main thread after the pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void camera(Activity a, int id) throws IOException {
        a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // Unlike the avatar screen, no crop step follows here: the captured photo is the result.
        Intent capture = shadowOf(a).getNextStartedActivity();
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves and answers the first-save hint with OK. */
    private static void saveConfirmed(Activity a) {
        a.findViewById(R.id.btn_save).performClick();
        // The hint appears on the first save of a form; on re-entry a save goes through without
        // it.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.btn_ok).performClick();
    }

    private static void fillGuide(UploadGuideActivity u) {
        pick(u, R.id.et_type, "导游认证");
        // Choosing the guide type shows the guide section and hides the hint that an unchosen type
        // shows.
        assertEquals(View.VISIBLE, u.findViewById(R.id.layout_guide).getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.relative_hint).getVisibility());
        type(u, R.id.et_guide_no, "D-4602-001234");
        type(u, R.id.et_guide_cno, "4602001234");
        // The agency wheel is filled for the chosen type, so it is picked only after the type.
        pick(u, R.id.tv_travel, "南山导游服务中心");
        assertEquals("南山导游服务中心", text(u, R.id.tv_travel));
    }

    @Test
    public void guideVerificationIsSavedAndShownOnReentry() throws IOException {
        loginNewExpert("13700000001");
        CertActivity c = startCert();
        // The ID card is in review from loginNewExpert, while no guide verification exists yet.
        assertEquals("审核中", text(c, R.id.tv_card));
        assertEquals("13700000001", text(c, R.id.tv_phone));
        assertEquals("未认证", text(c, R.id.tv_guide));
        UploadGuideActivity u = open(c, "0");
        assertEquals(View.VISIBLE, u.findViewById(R.id.relative_hint).getVisibility());

        pick(u, R.id.et_type, "导游认证");
        // Saving with only the type chosen is refused with the missing guide number toast.
        u.findViewById(R.id.btn_save).performClick();
        assertEquals(u.getString(R.string.user_guide_no_error), ShadowToast.getTextOfLatestToast());
        fillGuide(u);
        List<Runnable> uploads = new ArrayList<>();
        // Uploads are queued instead of run, so the front photo is still uploading when the back
        // is taken; running the queue afterwards, restoring the direct executor and idling
        // delivers both before the save.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add); // the front is still uploading when the back is taken
        album(u, R.id.btn_left);
        camera(u, R.id.lay_right);
        uploads.forEach(Runnable::run);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        saveConfirmed(u);
        returnTo(c, u);
        assertEquals("导游认证", text(c, R.id.tv_guide));
        JsonObject guide = cert("13700000001").getAsJsonObject("guide");
        assertEquals("D-4602-001234", guide.get("guide_number").getAsString());
        // The stored agency is the id of the agency picked by name, and both guide photos arrive.
        assertEquals(3, guide.get("travel_agency_id").getAsInt());
        assertEquals(2, guide.getAsJsonArray("guide_photo").size());

        // on re-entry the saved guide card shows again, and a second save asks no more
        CertActivity again = startCert();
        assertEquals("导游认证", text(again, R.id.tv_guide));
        // The centre now passes category 20, and the form comes back filled from the saved
        // verification with the guide and ID card images present; saving a changed number then
        // finishes without the hint.
        UploadGuideActivity u2 = open(again, "20");
        assertEquals("D-4602-001234", text(u2, R.id.et_guide_no));
        assertEquals("4602001234", text(u2, R.id.et_guide_cno));
        assertEquals("南山导游服务中心", text(u2, R.id.tv_travel));
        assertEquals(View.VISIBLE, u2.findViewById(R.id.ig_left_guide).getVisibility());
        assertEquals(View.VISIBLE, u2.findViewById(R.id.ig_right_guide).getVisibility());
        assertEquals(View.VISIBLE, u2.findViewById(R.id.ig_left_card).getVisibility());
        type(u2, R.id.et_guide_no, "D-4602-009999");
        u2.findViewById(R.id.btn_save).performClick();
        waitFor(u2::isFinishing);
        assertEquals("D-4602-009999", cert("13700000001").getAsJsonObject("guide").get("guide_number").getAsString());
    }

    @Test
    public void expertNotApprovedTapsTheCertificationRowOfTheUserTabAndSavesAGuide() throws IOException {
        SPUtils.put("expert_data", backend.expert("13900139000").toString());
        // This expert comes from the backend's seed, not registered here; in the main screen built
        // with "3" the certification row shows no guide badge while the expert is unapproved.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup().get();
        settle();
        View row = m.findViewById(R.id.lay_tools);
        assertEquals(View.GONE, row.findViewById(R.id.ig_guide).getVisibility());
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        // a finger on the middle of the row
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The tap goes through the decor view at the row's centre in window coordinates, down at 0
        // ms and up at 10 ms, so it reaches the row as a finger would rather than through
        // performClick.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        m.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        m.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the click run; the row must start CertActivity.
        Intent started = shadowOf(m).getNextStartedActivity();
        assertEquals(CertActivity.class.getName(), started.getComponent().getClassName());

        CertActivity c = Robolectric.buildActivity(CertActivity.class, started).setup().get();
        settle();
        UploadGuideActivity u = open(c, "0");
        fillGuide(u);
        // One guide photo, from the album.
        album(u, R.id.btn_left);
        // no ID card on the server yet: its two sides go in on this form
        album(u, R.id.btn_left_card);
        camera(u, R.id.btn_right_card);
        saveConfirmed(u);
        returnTo(c, u);
        assertEquals("导游认证", text(c, R.id.tv_guide));
        JsonObject saved = cert("13900139000");
        // A guide verification is stored as category 20 with the typed card number, and one guide
        // photo because only the front was given.
        assertEquals(20, saved.get("expert_category").getAsInt());
        assertEquals("4602001234", saved.getAsJsonObject("guide").get("guide_card_number").getAsString());
        assertEquals(1, saved.getAsJsonObject("guide").getAsJsonArray("guide_photo").size());
    }

    @Test
    public void guideWithOnlyTheBackPhotoSendsThatPhoto() throws IOException {
        loginNewExpert("13700000002");
        UploadGuideActivity u = open(startCert(), "0");
        fillGuide(u);
        // Only the back photo is taken, through the camera on btn_right; the save must still send
        // that one photo.
        camera(u, R.id.btn_right);
        saveConfirmed(u);
        waitFor(u::isFinishing);
        assertEquals(1, cert("13700000002").getAsJsonObject("guide").getAsJsonArray("guide_photo").size());
    }

    @Test
    public void expertVerificationWithCompanyAndLicence() throws IOException {
        loginNewExpert("13700000003");
        CertActivity c = startCert();
        UploadGuideActivity u = open(c, "0");
        // The expert type shows its own section and needs a service company before saving.
        pick(u, R.id.et_type, "达人认证");
        assertEquals(View.VISIBLE, u.findViewById(R.id.layout_person).getVisibility());
        u.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择服务公司", ShadowToast.getTextOfLatestToast());
        pick(u, R.id.tv_company, "椰风旅游服务有限公司");
        album(u, R.id.btn_per_driving);

        // the first-save hint: cancel saves nothing and it comes again
        u.findViewById(R.id.btn_save).performClick();
        // Cancelling the hint leaves the form open and the record still at category 0 after every
        // request settles; the next save shows the hint again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        settle();
        assertFalse(u.isFinishing());
        assertEquals(0, cert("13700000003").get("expert_category").getAsInt());
        saveConfirmed(u);
        returnTo(c, u);
        assertEquals("达人认证", text(c, R.id.tv_guide));
        JsonObject saved = cert("13700000003");
        assertEquals(10, saved.get("expert_category").getAsInt());
        // Category 10 with the company's id as agency; only the driving licence was given, so no
        // vehicle licence key is stored.
        assertEquals(4, saved.get("travel_agency_id").getAsInt());
        assertTrue(saved.has("driver_license"));
        assertFalse(saved.has("vehicle_license"));

        UploadGuideActivity u2 = open(startCert(), "10");
        assertEquals("椰风旅游服务有限公司", text(u2, R.id.tv_company));
        // On re-entry with category 10 the company and licence image come back, and btn_car is
        // shown.
        assertEquals(View.VISIBLE, u2.findViewById(R.id.ig_per_driving).getVisibility());
        assertEquals(View.VISIBLE, u2.findViewById(R.id.btn_car).getVisibility());
    }

    @Test
    public void merchantVerificationNeedsTheQualification() throws IOException {
        loginNewExpert("13700000004");
        CertActivity c = startCert();
        UploadGuideActivity u = open(c, "0");
        pick(u, R.id.et_type, "商家认证");
        // the type picker, refreshed, still offers the types
        ((TypePopupWindow) shadowOf(u.getApplication()).getLatestPopupWindow()).updateTravelWheel();
        pick(u, R.id.et_type, "商家认证");
        assertEquals(View.VISIBLE, u.findViewById(R.id.layout_shop).getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.layout_guide).getVisibility());
        u.findViewById(R.id.btn_save).performClick();
        // A merchant save without the qualification image is refused.
        assertEquals("请上传资格证图片", ShadowToast.getTextOfLatestToast());
        album(u, R.id.lay_shop);
        saveConfirmed(u);
        returnTo(c, u);
        assertEquals("商家认证", text(c, R.id.tv_guide));
        JsonObject saved = cert("13700000004");
        // Merchant is category 30, and the qualification image shows on re-entry.
        assertEquals(30, saved.get("expert_category").getAsInt());
        assertTrue(saved.has("operational_qualification"));
        assertEquals(View.VISIBLE, open(startCert(), "30").findViewById(R.id.ig_shop).getVisibility());
    }
}
