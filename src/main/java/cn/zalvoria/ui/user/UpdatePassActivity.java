/*
 * Changes the logged-in expert's password. Save checks that the old password is not blank and that
 * the new one has at least six characters. savePassword then sends both, with the cached expert id
 * and access token. The server's message is always shown, and the screen closes only when the
 * reply reports success. Back and save share one listener split by view id.
 */
package cn.zalvoria.ui.user;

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
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 修改登录密码：原密码与新密码
 */
public class UpdatePassActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_old_pass, et_new_pass;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), UpdatePassActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_pass);
        et_old_pass = (EditText) findViewById(R.id.et_old_pass);
        et_new_pass = (EditText) findViewById(R.id.et_new_pass);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (StringUtils.isBlank(et_old_pass.getText().toString())) {
            ToastUtil.showError("请输入原密码");
        } else if (et_new_pass.getText().toString().length() < 6) {
            ToastUtil.showError(R.string.tip_pass);
        } else {
            savePassword();
        }
    }

    private void savePassword() {
        Expert expert = WCache.getCacheExpert();
        // With no cached expert the save returns silently, without a request.
        if (expert == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        // The fields are read again here; onClick runs savePassword right after validating, so
        // these are the same values that passed the checks.
        params.put("old_password", et_old_pass.getText().toString());
        params.put("new_password", et_new_pass.getText().toString());
        PublicReq.request("https://api.sample.example/v1/b/expert/edit-password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                    return;
                }
                ToastUtil.showMes(resp.getMsg());
                // On failure the screen stays open with the typed values, so the user can correct
                // them and retry.
                if (resp.isSuccess()) finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }
}
