/*
 * Launch screen that goes straight to the main screen when an expert is cached, and otherwise
 * offers login or the registration form.
 */
package cn.zalvoria.ui.login;

import android.os.Bundle;
import android.view.View;

import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;

/**
 * 启动界面：已登录时直接进入首页，否则选择登录或注册
 */
public class FirstActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WCache.getCacheExpert() != null) {
            startActivity(MainActivity.newIntent("1"));
            // Finishing and returning before setContentView means no layout is inflated and Back
            // does not return here.
            finish();
            return;
        }
        setContentView(R.layout.activity_first);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(LoginActivity.newIntent());
                break;
            case R.id.btn_regist:
                // Each tap replaces whatever is in the registration container with a new
                // RegistFragment.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_regist, new RegistFragment()).commit();
                break;
        }
    }
}
