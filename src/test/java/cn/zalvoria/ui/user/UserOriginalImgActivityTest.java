/*
 * Opens the full-screen image screen with a QR-code address for the seed expert and checks the
 * rendered code itself: its size, and that a ZXing reader decodes it to the shop's page link. The
 * close button must then finish the screen.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
    public void showsTheShopQrCodeFullScreenAndCloses() throws Exception {
        cacheSeedExpert();
        UserOriginalImgActivity a = Robolectric.buildActivity(UserOriginalImgActivity.class, UserOriginalImgActivity.newIntent(
                "http://api.sample-store.example/v1/b/expert-product/expert-q-r-code?expert_id=1", 0)).setup().get();
        // With these arguments the plain image view stays hidden and the head view is shown, which
        // is the QR layout.
        assertEquals(View.GONE, a.findViewById(R.id.ig_original).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ig_head).getVisibility());
        ImageView qr = a.findViewById(R.id.ig_2wm);
        // version 3 (29 modules) for the shop link, 8 pixels a module, quiet zone of 4
        waitFor(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == (29 + 8) * 8);
        // Because of the wait above, the bitmap is (29 + 8) * 8 = 296 pixels wide when it is read
        // here.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // a reader scans the shop's link from it
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads; HybridBinarizer then turns it into the black and white modules
        // that QRCodeReader scans.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The decoded text is a shop page link and not the address passed in the intent, so the
        // screen does not simply encode its intent's address.
        assertEquals("https://m.zalvoria.example/shop/1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }
}
