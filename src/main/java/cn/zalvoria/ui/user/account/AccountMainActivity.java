/*
 * Shows the expert's wallet: the balance, the total income, and entries of income or expense.
 * onResume reloads the account each time the screen comes to the front, for example after a
 * withdrawal, and keeps every entry in entities. showList filters those by the selected type and
 * sets a fresh adapter, showing tv_tip when nothing matches. The two tab buttons only refilter the
 * stored entries, and the withdraw button passes the last loaded balance on.
 */
package cn.zalvoria.ui.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.stickylistheaders.StickyListHeadersListView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.AccountListResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.user.account.adapter.AccountListAdapter;

/**
 * 我的钱包：余额、累计收入，收入或支出明细按日期分组；提现进入 AccountGetMoneyActivity
 */
public class AccountMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView account_money, account_all_money, tv_tip;
    private StickyListHeadersListView account_list;
    /**
     * All entries from the last successful load, of every type. It is replaced as a whole rather
     * than filtered in place, so switching tabs can always refilter it.
     */
    private List<AccountListResp.AccountListEntity> entities = new ArrayList<>();
    /**
     * Currently selected tab, starting at 1; kept so that a reload from onResume shows the tab the
     * user last picked.
     */
    private int type = 1;
    /**
     * Null until the first successful reply; it is passed as is to the withdraw screen, so tapping
     * withdraw before then sends null.
     */
    private String money;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), AccountMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);
        account_money = (TextView) findViewById(R.id.account_money);
        account_all_money = (TextView) findViewById(R.id.account_all_money);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        account_list = (StickyListHeadersListView) findViewById(R.id.account_list);
        for (int id : new int[]{R.id.btn_back, R.id.accont_get_money, R.id.account_get, R.id.account_pay}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the balance and entries each time the
        // user returns from another screen.
        super.onResume();
        getAccount();
    }

    private void getAccount() {
        Expert expert = WCache.getCacheExpert();
        if (expert == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        PublicReq.request("https://api.petapp.example/v1/b/expert/get-expert-account", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AccountListResp resp = GsonHelper.parseObject(response, AccountListResp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resp.isSuccess()) {
                    money = resp.getMoney();
                    account_money.setText(money);
                    account_all_money.setText(resp.getAll_money());
                    // A null list is replaced by an empty one, so showList's loop runs safely and
                    // shows tv_tip.
                    entities = resp.getList() == null ? new ArrayList<AccountListResp.AccountListEntity>() : resp.getList();
                    // Reapplies the current tab to the new data instead of resetting it to 1.
                    showList(type);
                } else {
                    ToastUtil.showError(resp.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }

    /** 显示一种明细：1 收入，2 支出 */
    private void showList(int type) {
        // Stored so the next reload in getAccount reopens the same tab.
        this.type = type;
        // For type 1 or 2 exactly one tab button shows as selected.
        findViewById(R.id.account_get).setSelected(type == 1);
        findViewById(R.id.account_pay).setSelected(type == 2);
        List<AccountListResp.AccountListEntity> shown = new ArrayList<>();
        for (AccountListResp.AccountListEntity entity : entities) {
            // For example, entries of types 1, 2, 1 with type 1 keep the first and third.
            if (entity.getType() == type) shown.add(entity);
        }
        // A new adapter is built on each call, so the list always shows exactly the filtered
        // entries.
        account_list.setAdapter(new AccountListAdapter(this, shown));
        tv_tip.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.accont_get_money:
                // Passes the balance string from the last successful load, which the next screen
                // only displays.
                startActivity(AccountGetMoneyActivity.newIntent(money));
                break;
            case R.id.account_get:
                showList(1);
                break;
            case R.id.account_pay:
                showList(2);
                break;
            default:
                break;
        }
    }
}
