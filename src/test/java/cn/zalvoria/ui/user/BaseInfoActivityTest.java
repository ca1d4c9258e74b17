/*
 * Drives the expert base-info registration screen end to end under Robolectric: the avatar through
 * camera or album and the crop step, then gender, job, tags, signature and city, then the save to
 * the test backend and the draft it leaves behind. The avatar, tag and sign steps click a view,
 * take the intent the activity started with nextStarted, and feed a result back with
 * receiveResult, so the order of clicks and results matters. A second activity built afterwards
 * reads the same draft preferences, which is how restoring is checked.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.album.ImageChooseActivity;
import cn.zalvoria.app.util.PhotoProvider;
import cn.zalvoria.app.widget.wheel.WheelView;
import cn.zalvoria.ui.login.FirstActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseInfoActivityTest extends BackendTestCase {

    /**
     * Waits until the activity has started something, then takes that intent off the queue, so
     * consecutive calls return consecutive starts; peeking alone would leave it there and the next
     * call would see the same intent again.
     */
    private static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Answers the device's crop screen: writes the cropped photo where it was asked for, the app's own provider. */
    static void answerCrop(Activity a) throws Exception {
        Intent crop = nextStarted(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The output URI must belong to the app's provider and carry the write grant, since the
        // crop screen writes into it; the test plays that screen by writing a photo there itself.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PhotoProvider.AUTHORITY, out.getAuthority());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        writePhoto(out);
        // The result intent is empty, so the cropped image can only reach the activity through the
        // output URI written above.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void fillsBaseInfoSavesItAndRestoresTheDraft() throws Exception {
        // Seeds the expert the save later lands on; the draft preferences are opened before any
        // step so the waits below can poll them.
        cacheSeedExpert();
        BaseInfoActivity a = Robolectric.buildActivity(BaseInfoActivity.class, BaseInfoActivity.newIntent()).setup().get();
        SharedPreferences draft = a.getSharedPreferences("register_info", Context.MODE_PRIVATE);

        // avatar from the camera: photo, crop, upload
        a.findViewById(R.id.lay_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        answerCrop(a);
        // The avatar counts as uploaded once the draft holds a head_id; waiting for the activity's
        // photo threads to reach zero as well keeps the next step from racing the upload.
        waitFor(() -> !draft.getString("head_id", "").isEmpty());
        waitFor(() -> photoThreads(BaseInfoActivity.class) == 0);

        // the album path ends in the same crop
        a.findViewById(R.id.img_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // The album opens the image chooser, but its answer arrives as an IMAGE_CHOOSE broadcast
        // carrying the picked paths rather than as an activity result, and the activity answers
        // that broadcast by starting the same crop action.
        assertEquals(ImageChooseActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        File picked = writePhoto(new File(a.getCacheDir(), "picked.jpg"));
        a.sendBroadcast(new Intent("IMAGE_CHOOSE").setPackage(a.getPackageName())
                .putStringArrayListExtra("choose_data", new ArrayList<>(Arrays.asList(picked.getPath()))));
        assertEquals("com.android.camera.action.CROP", nextStarted(a).getAction());

        ((android.widget.RadioButton) a.findViewById(R.id.maleButton)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_job)).setText("导游");

        a.findViewById(R.id.lay_tag).performClick();
        Intent tags = nextStarted(a);
        shadowOf(a).receiveResult(tags, TagActivity.TAG_RESULT,
                new Intent().putStringArrayListExtra(TagActivity.SEND_ARRAY, new ArrayList<>(Arrays.asList("潜水", "老司机"))));
        // The chosen tags are joined with a comma after each one, trailing comma included.
        assertEquals("潜水,老司机,", ((TextView) a.findViewById(R.id.tv_tag)).getText().toString());

        a.findViewById(R.id.lay_sign).performClick();
        Intent sign = nextStarted(a);
        shadowOf(a).receiveResult(sign, SignActivity.SIGN_RESULT, new Intent().putExtra(SignActivity.SEND_MSG, "带你看海"));

        a.findViewById(R.id.lay_city).performClick();
        TextView city = a.findViewById(R.id.tv_city);
        // Opening the city picker fills the field with its first province and city at once;
        // turning the wheels to items 3 and 1 updates the text as they move, with no confirm step.
        assertEquals("北京市.北京市", city.getText().toString());
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.province)).setCurrentItem(3);
        ((WheelView) popup.getContentView().findViewById(R.id.city)).setCurrentItem(1);
        assertEquals("海南省.三亚市", city.getText().toString());

        // Saving starts the next registration screen; the backend record then holds each field,
        // with the checked male button saved as gender 1, both tags, and the uploaded head id as
        // the icon.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(AuthenticationInfoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        JsonObject saved = backend.expert("13800138000");
        assertEquals("导游", saved.get("job").getAsString());
        assertEquals("1", saved.get("expert_gender").getAsString());
        assertEquals("460200", saved.get("city_id").getAsString());
        assertEquals("460000", saved.get("province_id").getAsString());
        assertEquals("带你看海", saved.get("expert_introduce").getAsString());
        assertEquals(2, saved.getAsJsonArray("expert_specialty").size());
        assertEquals(draft.getString("head_id", ""), saved.get("expert_icon_id").getAsString());

        // A fresh activity on the same draft shows city, job, signature and gender again; back
        // from there finishes it and returns to FirstActivity.
        BaseInfoActivity again = Robolectric.buildActivity(BaseInfoActivity.class, BaseInfoActivity.newIntent()).setup().get();
        assertEquals("海南省.三亚市", ((TextView) again.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("导游", ((EditText) again.findViewById(R.id.et_job)).getText().toString());
        assertEquals("带你看海", ((TextView) again.findViewById(R.id.tv_sign)).getText().toString());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.maleButton)).isChecked());
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(FirstActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
