/*
 * Changes the logged-in expert's account phone number. Save checks the typed number with
 * ComUtils.isMobileNo, then saveAccount posts it along with the cached expert id and access token.
 * When the reply reports success, the new number is also written into the expert JSON stored under
 * "expert_data" in SPUtils, and the screen closes. Back and save share one click handler that
 * tells them apart by view id.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 更改账号：验证码核对之后填写新的手机号
 */
public class UpdateAccountPassActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), UpdateAccountPassActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_account_pass);
        et_phone = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view other than back is treated as save, so only these two buttons may use this
        // listener.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (!ComUtils.isMobileNo(et_phone.getText().toString())) {
            ToastUtil.showError(R.string.tip_phone);
        } else {
            saveAccount(et_phone.getText().toString());
        }
    }

    /**
     * phone is final so the anonymous listener can still read it when the reply arrives and write
     * it into the stored JSON.
     */
    private void saveAccount(final String phone) {
        Expert expert = WCache.getCacheExpert();
        // With no cached expert the method returns silently, with no toast and no request.
        if (expert == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        params.put("expert_account", phone);
        PublicReq.request("https://api.sample.example/v1/b/expert/edit-account", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                    return;
                }
                // The server's message is shown for both outcomes; only success goes on to update
                // storage and close.
                ToastUtil.showMes(resp.getMsg());
                if (resp.isSuccess()) {
                    // Parses the stored expert JSON, replaces only its expert_account field and
                    // saves it back, so every other stored field is kept.
                    JsonObject cached = JsonParser.parseString(SPUtils.getString("expert_data")).getAsJsonObject();
                    cached.addProperty("expert_account", phone);
                    SPUtils.put("expert_data", cached.toString());
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }
}
