/*
 * Opens the comment list for the cached seed expert. It checks that a first page of ten comments
 * loads, then that bringing the tenth row into view pages in the remaining two.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class UserCommentActivityTest extends BackendTestCase {

    @Test
    public void allCommentsArePagedInAtTheBottom() {
        cacheSeedExpert();
        UserCommentActivity a = Robolectric.buildActivity(UserCommentActivity.class, UserCommentActivity.newIntent()).setup().get();
        final ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("李女士", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // A delta of 0 demands an exact five-star rating.
        assertEquals(5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rb_star)).getRating(), 0f);
        // Selecting row 9, the last row of the first page, leads to the next page; the count going
        // from 10 to 12 shows that page held two comments.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        // Once row 11 is the last visible position, the last child of the list is that final
        // comment.
        waitFor(() -> list.getLastVisiblePosition() == 11);
        assertEquals("许先生", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_name)).getText().toString());
    }
}
