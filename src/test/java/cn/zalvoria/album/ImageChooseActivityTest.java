/*
 * Seeds MediaStore with three JPEGs in two folders, then opens ImageChooseActivity with a
 * broadcast action and a limit of 1. The test walks through the screen: all images shown, the
 * folder list, filtering to DCIM, picking one image, then a second pick that hits the limit. It
 * ends by finishing and checking that the last broadcast carries the action and the picked path.
 */
package cn.zalvoria.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class ImageChooseActivityTest {

    @Test
    public void picksFromAFolderUpToTheMaximumAndBroadcastsThePaths() {
        for (String path : new String[]{"DCIM/a.jpg", "Pictures/b.jpg", "DCIM/c.jpg"}) {
            ContentValues values = new ContentValues();
            // RELATIVE_PATH gets the folder with its trailing slash, such as "DCIM/", and
            // DISPLAY_NAME gets the file name, such as "a.jpg".
            values.put(MediaStore.Images.Media.RELATIVE_PATH, path.substring(0, path.indexOf('/') + 1));
            values.put(MediaStore.Images.Media.DISPLAY_NAME, path.substring(path.indexOf('/') + 1));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        ActivityController<ImageChooseActivity> c = Robolectric.buildActivity(ImageChooseActivity.class,
                ImageChooseActivity.newIntent("IMAGE_CHOOSE_2", 1));
        // The activity instance exists before setup runs its lifecycle; views are looked up only
        // after setup.
        ImageChooseActivity a = c.get();
        c.setup();
        GridView grid = a.findViewById(R.id.id_gridView);
        assertEquals(3, grid.getAdapter().getCount());
        a.findViewById(R.id.id_choose_dir).performClick();
        ListView dirs = a.findViewById(R.id.id_list_dir);
        // A folder is listed as "name(count)", and DCIM with its two images sits at index 1.
        assertEquals("DCIM(2)", dirs.getAdapter().getItem(1));
        dirs.performItemClick(null, 1, 1);
        // After choosing the folder, the grid holds only DCIM's two images.
        assertEquals(2, grid.getAdapter().getCount());
        String picked = (String) grid.getAdapter().getItem(1);
        // The path is checked by substring, so the exact full path is not fixed by the test.
        assertTrue(picked.contains("/DCIM/c"));
        grid.performItemClick(null, 1, 1);
        // With a limit of 1, this second pick is refused with a toast, and the first pick stays
        // the only one.
        grid.performItemClick(null, 0, 0);
        assertEquals("最多选择1张", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_finish).performClick();
        assertTrue(a.isFinishing());
        // The last broadcast is taken, since others may have been sent earlier.
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals("IMAGE_CHOOSE_2", chosen.getAction());
        // "choose_data" must hold exactly the one picked path.
        assertEquals(Arrays.asList(picked), chosen.getStringArrayListExtra("choose_data"));
    }
}
