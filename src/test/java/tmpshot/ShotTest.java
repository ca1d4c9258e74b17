package tmpshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.ui.user.account.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest extends BackendTestCase {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/i14/" + name + ".png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        cacheSeedExpert();
        AccountMainActivity a = Robolectric.buildActivity(AccountMainActivity.class, AccountMainActivity.newIntent()).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.account_money)).getText().length() > 0);
        shot(a, "account_main");
        BankCardListActivity b = Robolectric.buildActivity(BankCardListActivity.class, BankCardListActivity.newIntent()).setup().get();
        waitFor(() -> ((android.widget.ListView) b.findViewById(R.id.listview)).getChildCount() > 0);
        shot(b, "cards");
        shot(Robolectric.buildActivity(AccountGetMoneyActivity.class, AccountGetMoneyActivity.newIntent("12.00")).setup().get(), "getmoney");
        shot(Robolectric.buildActivity(AccountDetailActivity.class, AccountDetailActivity.newIntent()).setup().get(), "detail");
        cn.zalvoria.ui.user.UserCommentActivity c = Robolectric.buildActivity(cn.zalvoria.ui.user.UserCommentActivity.class, cn.zalvoria.ui.user.UserCommentActivity.newIntent()).setup().get();
        waitFor(() -> ((android.widget.ListView) c.findViewById(R.id.listview)).getChildCount() > 0);
        shot(c, "comments");
    }
}
