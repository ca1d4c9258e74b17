/*
 * Base activity for screens that use support fragments. It adds itself to AppManager in onCreate
 * and removes itself in onDestroy. It also owns one progress dialog, which showProgress creates on
 * first use and hideProgress closes.
 */
package cn.zalvoria.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.zalvoria.app.util.AppManager;

/**
 * 使用 support Fragment 的界面基类
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Stays null until the first showProgress, which builds it through
     * BaseActivity.createProgress; later calls reuse the same dialog.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity unregisters and is destroyed, so a dialog
        // still on screen does not stay attached to a window that is going away.
        hideProgress();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = BaseActivity.createProgress(this);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // The null check covers a hide before any show, and isShowing skips dismissing a dialog
        // that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
