/*
 * Shows a hint layout that detaches itself through its fragment manager when the view with id hint
 * is tapped, which removes its view but leaves the fragment in the manager.
 */
package cn.zalvoria.ui.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvoria.R;
import cn.zalvoria.base.BaseFragment;

public class FragmentHint extends BaseFragment {

	private FragmentManager manager;
	/**
	 * Inside the click listener this refers to the listener, so the fragment is kept here for
	 * detach.
	 */
	private FragmentHint fragmentHint = this;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hint, container, false);
		manager = getFragmentManager();
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.hint).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.beginTransaction().detach(fragmentHint).commit();
			}
		});
	}
}
