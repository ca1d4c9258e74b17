/*
 * Shows a fixed layout whose only wired control is a back button that closes it; nothing is loaded
 * or returned.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.base.BaseActivity;

/**
 * 分享应用：应用的下载链接
 */
public class ShareAppActivity extends BaseActivity {

    /**
     * Uses the context from GlobalContext, so a caller needs no Activity of its own to build this
     * intent.
     */
    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), ShareAppActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
