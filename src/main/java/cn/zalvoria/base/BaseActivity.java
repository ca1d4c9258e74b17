/*
 * Registers each activity with AppManager in onCreate and removes it in onDestroy, and gives it
 * one lazily built progress dialog that showProgress and hideProgress reuse.
 */
package cn.zalvoria.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.zalvoria.R;
import cn.zalvoria.app.util.AppManager;

/**
 * 界面基类：登记到 AppManager，提供加载框
 */
public class BaseActivity extends Activity {
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so it is not left showing on a
        // finished activity.
        hideProgress();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = createProgress(this);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    static Dialog createProgress(Context context) {
        Dialog dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.progress_custom);
        // The back key can dismiss the dialog.
        dialog.setCancelable(true);
        return dialog;
    }
}
