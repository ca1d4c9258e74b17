/*
 * Login screen that checks phone and password locally, then posts them. On success it stores the
 * expert as JSON in shared preferences and opens the main screen. Progress shows for the whole
 * request and is hidden in both callbacks.
 */
package cn.zalvoria.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.net.RespData;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 手机号和密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_password;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = et_phone.getText().toString();
        String pass = et_password.getText().toString();
        // The phone check runs first, so an invalid phone hides a blank-password error.
        if (!ComUtils.isMobileNo(phone)) {
            ToastUtil.showError(R.string.tip_phone);
        } else if (StringUtils.isBlank(pass)) {
            ToastUtil.showError(R.string.tip_pass);
        } else {
            login(phone, pass);
        }
    }

    private void login(String phone, String pass) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_account", phone);
        params.put("expert_password", pass);
        // Both callbacks call hideProgress, so every path that ends the request clears it.
        showProgress();
        PublicReq.request("https://api.service.example/v1/b/expert/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                RespData respData = GsonHelper.parseObject(response, RespData.class);
                // The expert object is written back to JSON and read again as Expert, converting
                // whatever type getExpert returns.
                Expert expert = respData == null ? null
                        : GsonHelper.parseObject(GsonHelper.toJson(respData.getExpert()), Expert.class);
                // Success needs the flag and a parsable expert; a success reply without one falls
                // to the server-message branch.
                if (respData != null && respData.isSuccess() && expert != null) {
                    // Stored under expert_data; finish then removes login from the back stack.
                    SPUtils.put("expert_data", GsonHelper.toJson(expert));
                    startActivity(MainActivity.newIntent("1"));
                    finish();
                } else if (respData != null) {
                    ToastUtil.showError(respData.getMsg());
                } else {
                    // Reached only when the body could not be parsed at all.
                    ToastUtil.showError(R.string.network_data_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // Network failures show a generic error and leave the typed values in place for a
                // retry.
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }
}
