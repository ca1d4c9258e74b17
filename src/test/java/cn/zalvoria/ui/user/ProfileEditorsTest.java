/*
 * Robolectric tests for the small editor screens (tags, signature, introduction and the rules
 * text), each opened with its own newIntent factory, driven by clicking views by id and checked
 * through toasts, dialogs and the result code and intent the activity leaves on its shadow.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.zalvoria.R;
import cn.zalvoria.app.widget.layout.FlowLayout;
import cn.zalvoria.ui.login.Paragraph;

/** The small editors the profile and the registration open for a result. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {

    @Test
    public void tagsArePickedAddedAndReturned() {
        // Two tags are given, yet the flow layout starts with a single child, so not every given
        // tag is shown in the flow.
        ArrayList<String> given = new ArrayList<>(Arrays.asList("潜水", "摄影"));
        TagActivity a = Robolectric.buildActivity(TagActivity.class, TagActivity.newIntent(given)).setup().get();
        FlowLayout flow = a.findViewById(R.id.lay_flow);
        assertEquals(1, flow.getChildCount());
        a.findViewById(R.id.btn_1).performClick();
        a.findViewById(R.id.btn_add).performClick();
        // The add dialog opened by btn_add is kept and reused for the second entry after the
        // duplicate is refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_tag)).setText("潜水");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Typing a tag that is already in the list is refused with a toast instead of being added
        // twice.
        assertEquals("该标签已经添加", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_tag)).setText("爬山");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The accepted new tag raises the flow from one child to two.
        assertEquals(2, flow.getChildCount());
        a.findViewById(R.id.btn_4).performClick();
        a.findViewById(R.id.btn_back).performClick();
        // The editor answers with its own TAG_RESULT code, not RESULT_OK, so a caller must check
        // for that code.
        assertEquals(TagActivity.TAG_RESULT, shadowOf(a).getResultCode());
        // The list is compared in order and leaves out 潜水, so any change to how tags are collected
        // on back changes this expected list.
        assertEquals(Arrays.asList("摄影", "活地图", "爬山"),
                shadowOf(a).getResultIntent().getStringArrayListExtra(TagActivity.SEND_ARRAY));
    }

    @Test
    public void atMostFiveTags() {
        TagActivity a = Robolectric.buildActivity(TagActivity.class, TagActivity.newIntent(new ArrayList<String>())).setup().get();
        // With no tags at all, back does not finish the screen.
        a.findViewById(R.id.btn_back).performClick();
        assertFalse(a.isFinishing());
        // Six preset buttons are pressed; the sixth hits the limit, shows the toast and is not
        // added, so five tags come back.
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6}) {
            a.findViewById(id).performClick();
        }
        assertEquals("最多可以添加5个标签～～", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_back).performClick();
        assertEquals(5, shadowOf(a).getResultIntent().getStringArrayListExtra(TagActivity.SEND_ARRAY).size());
    }

    @Test
    public void signatureIsReturnedAndBlankOneIsRefused() {
        SignActivity a = Robolectric.buildActivity(SignActivity.class, SignActivity.newIntent("旧签名")).setup().get();
        EditText et = a.findViewById(R.id.et_sign);
        assertEquals("旧签名", et.getText().toString());
        // A signature of spaces alone counts as blank: back shows an AlertDialog and the screen
        // stays open.
        et.setText("  ");
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(a.isFinishing());
        et.setText("带你看海");
        // The counter shows length over the 30-character limit: the four characters of 带你看海 give
        // 4/30.
        assertEquals("4/30", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
        a.findViewById(R.id.btn_back).performClick();
        assertEquals(SignActivity.SIGN_RESULT, shadowOf(a).getResultCode());
        assertEquals("带你看海", shadowOf(a).getResultIntent().getStringExtra(SignActivity.SEND_MSG));
    }

    @Test
    public void introduceIsSaved() {
        // Starting with a null introduction must still give an empty, editable field.
        UserIntroduceActivity a = Robolectric.buildActivity(UserIntroduceActivity.class, UserIntroduceActivity.newIntent(null)).setup().get();
        ((EditText) a.findViewById(R.id.et_introduce)).setText("十年导游");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(UserIntroduceActivity.INTRODUCE_RESULTCODE, shadowOf(a).getResultCode());
        assertEquals("十年导游", shadowOf(a).getResultIntent().getStringExtra(UserIntroduceActivity.RESULT_INTRODUCE));
    }

    @Test
    public void rulesAreShownAndClosed() {
        Paragraph a = Robolectric.buildActivity(Paragraph.class, Paragraph.newIntent()).setup().get();
        // The rules screen fills its text view on creation, and the close button finishes it.
        assertTrue(((TextView) a.findViewById(R.id.pa_text)).getText().toString().startsWith("一、总则"));
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }
}
