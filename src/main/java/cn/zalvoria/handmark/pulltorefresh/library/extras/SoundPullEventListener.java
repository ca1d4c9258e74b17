/*
 * Implements the pull-event callback, but its constructor, addSoundEvent, clearSounds and
 * onPullEvent all have empty bodies. Calling them, or any change of pull state, therefore has no
 * effect.
 */
package cn.zalvoria.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.view.View;

import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;

public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	public SoundPullEventListener(Context context) {}

	public void addSoundEvent(PullToRefreshBase.State event, int resId) {}

	public void clearSounds() {}

	/**
	 * Will be called when the state of the Pull-to-Refresh View is changed.
	 */
	@Override
	public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {}
}
