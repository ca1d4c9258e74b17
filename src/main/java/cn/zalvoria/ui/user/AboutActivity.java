/*
 * Shows an about screen whose back button closes it. Its version label reads "V" followed by the
 * installed package's version name, so a version name of 2.3.1 shows "V2.3.1".
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.base.BaseActivity;

/**
 * 关于软件：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If looking up the app's own package throws, the label keeps its layout text and only a
        // stack trace is printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(String.format("V%s", version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
