/*
 * Hosts four tabs in one activity. A string key from "1" to "4" picks the tab, and it can come
 * from the launch intent, a later intent or a button click. selectTab maps the key to an index,
 * marks only that button selected and swaps a new fragment into main_content. newIntent adds
 * CLEAR_TOP and SINGLE_TOP so that an existing instance is reused and receives the key through
 * onNewIntent.
 */
package cn.zalvoria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.ui.HomeFragment;
import cn.zalvoria.ui.OrderFragment;
import cn.zalvoria.ui.UserCenterFragment;
import cn.zalvoria.ui.ShopFragment;

/**
 * 主界面：首页 "1"、订单 "2"、我的 "3"、店铺 "4" 四个标签
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String ARG_TAB = "tab";
    /**
     * Order matters: position i is tab key i+1 and fragment index i in newTabFragment.
     */
    private static final int[] TAB_IDS = {R.id.btn_home, R.id.btn_order, R.id.btn_user, R.id.btn_shop};

    public static Intent newIntent(String tab) {
        Intent intent = new Intent(GlobalContext.getInstance(), MainActivity.class);
        intent.putExtra(ARG_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        selectTab(getIntent().getStringExtra(ARG_TAB));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent() returns the newest tab request rather than the launching
        // one.
        setIntent(intent);
        selectTab(intent.getStringExtra(ARG_TAB));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                // A click on the second button gives key "2", which selectTab maps back to index
                // 1.
                selectTab(String.valueOf(i + 1));
            }
        }
    }

    private void selectTab(String tab) {
        // Any key other than "2", "3" or "4", including null when no extra was given, falls back
        // to the home tab at index 0.
        int index = "2".equals(tab) ? 1 : "3".equals(tab) ? 2 : "4".equals(tab) ? 3 : 0;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        Fragment f = newTabFragment(index);
        // Every selection creates and commits a new fragment, even when the same tab is chosen
        // again, so a tab's previous fragment state is not kept.
        if (f != null) getSupportFragmentManager().beginTransaction().replace(R.id.main_content, f).commit();
    }

    /** The fragment each tab shows in main_content (index 0 home, 1 orders, 2 user, 3 shop). */
    private static Fragment newTabFragment(int index) {
        switch (index) {
            case 0: return new HomeFragment();
            case 1: return new OrderFragment();
            case 2: return new UserCenterFragment();
            case 3: return new ShopFragment();
            default: return null;
        }
    }
}
