package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserOriginalImgActivityTest extends BackendTestCase {

    @Test
    public void showsTheShopQrCodeFullScreenAndCloses() {
        cacheSeedExpert();
        UserOriginalImgActivity a = Robolectric.buildActivity(UserOriginalImgActivity.class, UserOriginalImgActivity.newIntent(
                "http://api.sample-store.example/v1/b/expert-product/expert-q-r-code?expert_id=1", 0)).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.ig_original).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ig_head).getVisibility());
        ImageView qr = a.findViewById(R.id.ig_2wm);
        // version 3 (29 modules) for the shop link, 8 pixels a module, quiet zone of 4
        waitFor(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == (29 + 8) * 8);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // the finder pattern in the corner: dark rim, light ring, dark centre
        assertEquals(0xFF000000, code.getPixel(36, 36));
        assertEquals(0xFFFFFFFF, code.getPixel(44, 44));
        assertEquals(0xFF000000, code.getPixel(60, 60));
        assertEquals(0xFFFFFFFF, code.getPixel(2, 2));
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }
}
