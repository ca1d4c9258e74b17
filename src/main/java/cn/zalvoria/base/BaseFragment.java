package cn.zalvoria.base;

import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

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

    /** support-v4 r7 has no child fragment manager: child fragments go into the host activity's manager. */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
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
