/*
 * Exercises an expert's own product list on the user tab through its more panel and confirmation
 * dialog. After each backend round trip it checks the row count, the down marker and the panel's
 * label. The helpers find views by id anywhere under the list, so the i-th match stands for
 * product i. confirm opens product i's panel, taps an action and accepts the latest dialog.
 */
package cn.zalvoria.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.user.product.ProductMainActivity;

/** The own products on the user tab: open one, take it down and put it up again, delete one after confirming. */
@RunWith(RobolectricTestRunner.class)
public class UserProductsTest extends BackendTestCase {

    /** The views with this id under root, in layout order (one a product). */
    private static List<View> all(View root, int id) {
        // Preorder with root first, so matches come in layout order.
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * The index runs over all matches under list, not over rows.
     */
    private static View product(ViewGroup list, int i, int id) {
        return all(list, id).get(i);
    }

    private static int count(ViewGroup list) {
        return all(list, R.id.tv_name).size();
    }

    /** Opens the more menu of product i, clicks the action and confirms it in the dialog. */
    private static void confirm(MainActivity a, ViewGroup list, int i, int action) {
        product(list, i, R.id.btn_more).performClick();
        // The panel is looked up on the activity, not in the row, since one panel serves every
        // product.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_more).getVisibility());
        a.findViewById(action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the confirmation that the action just opened.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void productsAreOpenedTakenDownPutUpAndDeleted() {
        cacheSeedExpert();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("3")).setup().get();
        ViewGroup list = a.findViewById(R.id.product_list);
        waitFor(() -> count(list) == 3);
        String name = ((TextView) product(list, 0, R.id.tv_name)).getText().toString();
        product(list, 0, R.id.ig_com).performClick();
        assertEquals(ProductMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        confirm(a, list, 0, R.id.btn_down);
        // Taking a product down keeps it listed, shows its ig_hint marker and closes the panel.
        waitFor(() -> count(list) == 3 && product(list, 0, R.id.ig_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lay_more).getVisibility());
        product(list, 0, R.id.btn_more).performClick();
        // The same btn_down now reads as the put-up action, so confirming it again reverses the
        // take-down.
        assertEquals("上架", ((TextView) a.findViewById(R.id.btn_down)).getText().toString());
        // Cancel closes the panel before confirm reopens it.
        a.findViewById(R.id.btn_cancel).performClick();
        confirm(a, list, 0, R.id.btn_down);
        waitFor(() -> product(list, 0, R.id.ig_hint).getVisibility() == View.GONE);

        confirm(a, list, 0, R.id.btn_del);
        // Deleting drops the count to 2, and neither remaining name may be the removed one.
        waitFor(() -> count(list) == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals(false, name.equals(((TextView) product(list, i, R.id.tv_name)).getText().toString()));
        }
    }
}
