/*
 * Order tab that switches one container between two category fragments using two selectable
 * buttons, and opens the order search screen. Before each switch, and when the tab itself is
 * removed, it deletes the pager page fragments left under FragmentPagerAdapter's tags in the child
 * manager.
 */
package cn.zalvoria.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvoria.R;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.ui.order.OrderCategoryFragment;
import cn.zalvoria.ui.order.OrderExpertCategoryFragment;
import cn.zalvoria.ui.order.OrderFindActivity;

/**
 * 订单标签页：我购买的订单、我的产品的订单两页切换，右上角查找订单
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {
    private View btnAll, btnExpert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_order, container, false);
        btnAll = view.findViewById(R.id.btn_order_all);
        btnExpert = view.findViewById(R.id.btn_order_expert);
        btnAll.setOnClickListener(this);
        btnExpert.setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        // After a restore the manager brings back the shown category itself, so only a fresh
        // creation adds the first one.
        if (savedInstanceState == null) show(btnAll);
        return view;
    }

    private void show(View tab) {
        btnAll.setSelected(tab == btnAll);
        btnExpert.setSelected(tab == btnExpert);
        Fragment f = tab == btnAll ? OrderCategoryFragment.newFragment() : OrderExpertCategoryFragment.newFragment();
        // Removing the pages and replacing the category in one transaction keeps the new pager
        // from finding the old category's pages by tag and reusing them.
        removePages().replace(R.id.order_content, f).commit();
    }

    /**
     * The pages of the shown category's pager live in the activity's manager
     * (BaseFragment.getChildFragmentManager), under the pager's tags: they go with it.
     */
    private FragmentTransaction removePages() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // Checks positions 0 to 5; pages at higher positions are not removed.
        for (int i = 0; i < 6; i++) {
            Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (page != null) t.remove(page);
        }
        return t;
    }

    @Override
    public void onDestroyView() {
        // Only when the tab is replaced: when the activity goes (a rotation), its manager goes too
        // and keeps the pages for the new one.
        if (isRemoving()) {
            Fragment category = getChildFragmentManager().findFragmentById(R.id.order_content);
            FragmentTransaction t = removePages();
            if (category != null) t.remove(category);
            // Allowing state loss lets this commit run even after the state has been saved.
            t.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            startActivity(OrderFindActivity.newIntent());
        } else if (!v.isSelected()) {
            show(v);
        }
    }
}
