/*
 * Adds a bank card for the logged-in expert. Tapping next reads the holder name, bank name and
 * card number, and requires a non-blank name and matching card entries. It then posts them with
 * the cached expert id and access token. A progress indicator covers the request, each callback
 * hides it first, and the screen closes only on success.
 */
package cn.zalvoria.ui.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * 添加银行卡：持卡人、开户银行、卡号（输入两次）；成功后回到银行卡列表
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name, et_num, et_renum, card_type;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), AccountDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail);
        et_name = (EditText) findViewById(R.id.et_name);
        et_num = (EditText) findViewById(R.id.et_num);
        et_renum = (EditText) findViewById(R.id.et_renum);
        card_type = (EditText) findViewById(R.id.card_type);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is handled first and returns, so everything below runs only for the next button.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        Expert expert = WCache.getCacheExpert();
        // Trimmed before comparing, so "6222 " and "6222" count as the same number.
        String num = et_num.getText().toString().trim();
        // With no cached expert the tap does nothing: no toast and no request.
        if (expert == null) return;
        if (StringUtil.isBlank(et_name.getText().toString())) {
            ToastUtil.showError("请输入持卡人姓名");
            return;
        }
        // The re-entered number is trimmed the same way before comparing; a mismatch stops here
        // with a toast.
        if (!num.equals(et_renum.getText().toString().trim())) {
            ToastUtil.showError("两次输入的卡号不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        params.put("name", et_name.getText().toString().trim());
        params.put("bank_name", card_type.getText().toString().trim());
        params.put("card_num", num);
        // Shown just before the request; both callbacks call hideProgress first, so the indicator
        // never outlasts a reply.
        showProgress();
        PublicReq.request("https://api.petapp.example/v1/b/expert/add-expert-bank-card", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resp.isSuccess()) {
                    // The success message is shown as a normal message before closing; a failure
                    // message is shown as an error and the form stays filled.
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
