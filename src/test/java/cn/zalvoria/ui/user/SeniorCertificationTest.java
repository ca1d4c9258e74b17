/*
 * Robolectric tests against the backend of BackendTestCase for the driver and business
 * certification screens, each taking three photos. A photo is taken through the chooser dialog's
 * camera button, written into the Uri the screen passed to the camera, answered through
 * BaseInfoActivityTest.answerCrop, and counts as uploaded once its view shows a 120 px bitmap.
 * Submitting needs a confirm dialog, finishes the screen, opens the profile and stores a category
 * and status on the expert record; a fresh instance then shows the review lock. Uploads and
 * requests finish later, so each check polls with waitFor, and the package-visible photo helpers
 * are shared with other tests.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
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

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;

/** Driver and business certification: three photos each, submitted for review and shown again read-only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeniorCertificationTest extends BackendTestCase {

    /**
     * Polls because the start may come after the click returns; peeking first and then getting
     * removes that intent, so the next call sees the following start.
     */
    private static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** True once the view shows an uploaded photo (written 120 px wide) instead of its placeholder. */
    static boolean showsPhoto(Activity a, int viewId) {
        Drawable d = ((ImageView) a.findViewById(viewId)).getDrawable();
        // A placeholder that is itself a bitmap fails the width check, so only the uploaded 120 px
        // image makes this true.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
    }

    /** Takes a photo for the view with the camera, answers the crop screen and waits for the upload to show. */
    static void takePhoto(Activity a, int viewId) throws Exception {
        cropPhoto(a, viewId);
        waitFor(() -> showsPhoto(a, viewId));
    }

    /** Takes a photo for the view with the camera and answers the crop screen; its upload is then on its way. */
    static void cropPhoto(Activity a, int viewId) throws Exception {
        a.findViewById(viewId).performClick();
        // The photo view opens a chooser dialog, and only its camera button leads to a capture
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = nextStarted(a);
        // The screen reads the photo from the output Uri it handed the camera, so the file must
        // exist before the result is delivered with an empty data intent.
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        BaseInfoActivityTest.answerCrop(a);
    }

    /** The crop screen wrote the cropped photo into the app's own cache (see answerCrop), which drops it once read. */
    static void croppedIntoOwnStorage(Activity a) {
        // The crop output file named here must already be deleted from the cache once the screen
        // has read it.
        assertFalse(new File(a.getCacheDir(), "wangwang.jpg").exists());
    }

    private static void submit(Activity a) {
        a.findViewById(R.id.btn_comment).performClick();
        // Submitting needs the confirm dialog; without btn_ok nothing is sent and the screen does
        // not finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(a::isFinishing);
        // A successful submit finishes the screen and opens the profile screen next.
        assertEquals(UProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opened again, the screen shows the photos under review and no longer takes changes. */
    private static void showsInReview(Activity again, int photoId) {
        waitFor(() -> showsPhoto(again, photoId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In review the screen shows a lock message, hides the submit button and removes the photo
        // views' click listeners, so nothing can be changed.
        assertEquals("您的认证资料正在审核中,不可修改。", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.btn_comment).getVisibility());
        assertFalse(again.findViewById(photoId).hasOnClickListeners());
    }

    @Test
    public void driverCertificationIsSubmittedWithThreePhotos() throws Exception {
        // The record checked after submitting is the seed expert under 13800138000.
        cacheSeedExpert();
        DriverActivity a = Robolectric.buildActivity(DriverActivity.class, DriverActivity.newIntent()).setup().get();
        // Not waiting here leaves this upload running while the next photo is taken, so two
        // uploads overlap; the wait before the third photo makes sure the first one still lands.
        cropPhoto(a, R.id.img_driving_licence); // still uploading when the next photo is taken
        croppedIntoOwnStorage(a);
        takePhoto(a, R.id.img_vehicle_license);
        waitFor(() -> showsPhoto(a, R.id.img_driving_licence));
        takePhoto(a, R.id.img_operational_qualification);
        submit(a);
        JsonObject saved = backend.expert("13800138000");
        // A driver submission is stored with category 20 and status 10; the business test expects
        // category 30 with the same status.
        assertEquals("20", saved.get("authentication_category").getAsString());
        assertEquals(10, saved.get("authentication_status").getAsInt());
        // A new instance must read the review state back from what was stored, not from the first
        // screen's memory.
        showsInReview(Robolectric.buildActivity(DriverActivity.class, DriverActivity.newIntent()).setup().get(),
                R.id.img_vehicle_license);
    }

    @Test
    public void businessCertificationIsSubmittedWithThreePhotos() throws Exception {
        cacheSeedExpert();
        BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class, BusinessActivity.newIntent()).setup().get();
        // Submitting before any photo is refused with a toast asking for the business licence
        // photo first.
        a.findViewById(R.id.btn_comment).performClick();
        assertEquals("请上传营业执照照片", ShadowToast.getTextOfLatestToast());
        takePhoto(a, R.id.business_license);
        croppedIntoOwnStorage(a);
        takePhoto(a, R.id.left_legal_card);
        takePhoto(a, R.id.right_legal_card);
        submit(a);
        JsonObject saved = backend.expert("13800138000");
        assertEquals("30", saved.get("authentication_category").getAsString());
        assertEquals(10, saved.get("authentication_status").getAsInt());
        showsInReview(Robolectric.buildActivity(BusinessActivity.class, BusinessActivity.newIntent()).setup().get(),
                R.id.right_legal_card);
    }

    @Test
    public void backAsksBeforeLeavingAnUnsubmittedCertification() {
        // A second expert is put straight under the expert_data preference, and back on its
        // certification screen asks before leaving.
        SPUtils.put("expert_data", backend.expert("13900139000").toString());
        BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class, BusinessActivity.newIntent()).setup().get();
        a.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("返回之后，您修改的认证信息将不会提交审核", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // Cancel keeps the screen open; only btn_ok in a second dialog lets it finish.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
    }
}
