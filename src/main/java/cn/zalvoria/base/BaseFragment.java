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
        // Set on attach, so mContext is null before the first attach. Nothing here clears it after
        // detach.
        mContext = activity;
    }

    /**
     * support-v4 r7 has no nested fragments: the fragments of this one's view (pager pages, tab
     * contents) go into the activity's manager, and the owner removes them with its view.
     */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    public void showProgress() {
        if (progressDialog == null) {
            // Created once, on the first call, for the activity attached at that moment. Later
            // calls reuse the same dialog.
            progressDialog = BaseActivity.createProgress(getActivity());
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
