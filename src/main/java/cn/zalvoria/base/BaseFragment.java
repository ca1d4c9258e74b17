package cn.zalvoria.base;

import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类：mContext 和加载框
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    private Dialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = BaseActivity.createProgress(getActivity());
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
