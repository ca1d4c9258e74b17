/*
 * Follows a withdrawal from the wallet screen. The withdraw screen opened from the wallet shows
 * the balance and will not go on before a card is picked. It takes a card chosen on the card list
 * screen as an activity result, refuses an amount above the balance and accepts a smaller one. The
 * wallet is then paused and resumed to check that its balance and pay entries reflect the
 * withdrawal.
 */
package cn.zalvoria.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

/** Withdrawing to a card picked from the card list, not more than the balance. */
@RunWith(RobolectricTestRunner.class)
public class AccountGetMoneyActivityTest extends BackendTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawToAChosenCardNotMoreThanTheBalance() {
        cacheSeedExpert();
        ActivityController<AccountMainActivity> main = Robolectric.buildActivity(AccountMainActivity.class, AccountMainActivity.newIntent()).setup();
        // The wallet must show a balance before withdraw is pressed; the withdraw screen then
        // reads 1280.50 right after setup, with no wait.
        waitFor(() -> text(main.get(), R.id.account_money).length() > 0);
        main.get().findViewById(R.id.accont_get_money).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        AccountGetMoneyActivity w = Robolectric.buildActivity(AccountGetMoneyActivity.class, started).setup().get();
        assertEquals("1280.50", text(w, R.id.account_money));
        ((EditText) w.findViewById(R.id.input_money)).setText("100");
        w.findViewById(R.id.accont_get_money).performClick();
        // With an amount entered but no card picked, the refusal comes at once.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());

        w.findViewById(R.id.layout_bankCard).performClick();
        Intent pick = shadowOf(w).getNextStartedActivity();
        BankCardListActivity cards = Robolectric.buildActivity(BankCardListActivity.class, pick).setup().get();
        ListView list = cards.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the second of the two cards, and its bank and last four digits make up the
        // label checked below.
        shadowOf(list).performItemClick(1);
        assertEquals(BankCardListActivity.BANKCARD_LIST, shadowOf(cards).getResultCode());
        // The result goes back with the intent that started the list, because Robolectric does not
        // pass results between separately built activities.
        shadowOf(w).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("招商银行（尾号5678）", text(w, R.id.bank_msg));

        ((EditText) w.findViewById(R.id.input_money)).setText("1280.51");
        w.findViewById(R.id.accont_get_money).performClick();
        // 1280.51 is one cent above the balance of 1280.50, so it is refused.
        waitFor(() -> "提现金额不能大于余额".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) w.findViewById(R.id.input_money)).setText("80.5");
        w.findViewById(R.id.accont_get_money).performClick();
        waitFor(w::isFinishing);
        // The wallet is paused and resumed before its balance is polled: 1280.50 minus 80.50 gives
        // 1200.00.
        main.pause().resume();
        waitFor(() -> "1200.00".equals(text(main.get(), R.id.account_money)));
        main.get().findViewById(R.id.account_pay).performClick();
        ListView entries = main.get().findViewById(R.id.account_list);
        // The pay entries now number two, with the new withdrawal at row 0 ahead of the earlier
        // entry.
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals("提现到招商银行(5678)", ((TextView) entries.getAdapter().getView(0, null, entries).findViewById(R.id.tv_type)).getText().toString());
    }
}
