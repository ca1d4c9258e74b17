/*
 * Withdraws money to a chosen bank card. The balance passed in by the caller is only displayed.
 * Tapping the card row opens BankCardListActivity for a result, and onActivityResult keeps the
 * returned card id in cardId and shows the card's bank and last digits. withdraw requires a chosen
 * card and a non-blank amount, then posts both with the cached expert id and access token under a
 * progress indicator, closing on success.
 */
package cn.zalvoria.ui.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 提现：在 BankCardListActivity 选银行卡（结果码 20000），输入不超过余额的金额
 */
public class AccountGetMoneyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key written by newIntent and read in onCreate.
     */
    private static final String ARG_MONEY = "money";
    private TextView bank_msg;
    private EditText input_money;
    /**
     * Set only in onActivityResult; it stays null until a card is picked, and withdraw refuses to
     * send while it is blank.
     */
    private String cardId;

    public static Intent newIntent(String money) {
        return new Intent(GlobalContext.getInstance(), AccountGetMoneyActivity.class).putExtra(ARG_MONEY, money);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_get_money);
        ((TextView) findViewById(R.id.account_money)).setText(getIntent().getStringExtra(ARG_MONEY));
        bank_msg = (TextView) findViewById(R.id.bank_msg);
        input_money = (EditText) findViewById(R.id.input_money);
        for (int id : new int[]{R.id.btn_back, R.id.layout_bankCard, R.id.accont_get_money}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the result code, not the request code, against BANKCARD_LIST, the same constant
        // used to start the list. A null data intent is ignored and keeps the earlier choice.
        if (resultCode == BankCardListActivity.BANKCARD_LIST && data != null) {
            cardId = data.getStringExtra(BankCardListActivity.BANKCARD_ID);
            // A blank returned id clears the choice: withdraw keeps refusing and the label asks
            // for a card again.
            if (StringUtil.isBlank(cardId)) {
                bank_msg.setText("请选择银行卡");
            } else {
                // For example, a message of "ABC Bank" and a number of "1234" show "ABC
                // Bank（尾号1234）".
                bank_msg.setText(data.getStringExtra(BankCardListActivity.BANKCARD_MSG)
                        + "（尾号" + data.getStringExtra(BankCardListActivity.BANKCARD_NUM) + "）");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_bankCard:
                // The same BANKCARD_LIST constant serves as request code here and as the expected
                // result code in onActivityResult.
                startActivityForResult(BankCardListActivity.newIntent(), BankCardListActivity.BANKCARD_LIST);
                break;
            case R.id.accont_get_money:
                withdraw();
                break;
            default:
                break;
        }
    }

    private void withdraw() {
        Expert expert = WCache.getCacheExpert();
        if (expert == null) return;
        // The checks run in order, card first and then amount, so only the first missing value is
        // reported.
        if (StringUtil.isBlank(cardId)) {
            ToastUtil.showError("请选择银行卡");
            return;
        }
        if (StringUtil.isBlank(input_money.getText().toString())) {
            ToastUtil.showError("请输入提现金额");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        params.put("card_id", cardId);
        // The amount is sent as the typed text, without parsing or trimming.
        params.put("money", input_money.getText().toString());
        // Each callback calls hideProgress first, so the indicator ends on both reply and error.
        showProgress();
        PublicReq.request("https://api.petapp.example/v1/b/expert/expert-withdraw", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resp.isSuccess()) {
                    ToastUtil.showMes(resp.getMsg());
                    finish();
                } else {
                    ToastUtil.showError(resp.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }
}
