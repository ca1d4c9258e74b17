package cn.zalvoria.app.widget.wheel;

/**
 * Wheel scrolling listener interface.
 * <p>The onScrollingStarted() method is called when Wheel View is being scrolled
 * <p>The onScrollingFinished() method is called when Wheel View was stopped scrolling
 */
public interface OnWheelScrollListener {
	
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingStarted(WheelView wheel);
	
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingFinished(WheelView wheel);
}
