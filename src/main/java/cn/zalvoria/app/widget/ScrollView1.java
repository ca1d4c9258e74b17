/*
 * Reports this ScrollView's vertical offset to a single listener while touched and after release.
 * Every touch event reports the current offset. Lifting the finger posts a delayed message that
 * starts a handler loop, which re-reads the offset every 5 ms and reports each read until two
 * consecutive reads match. Both the touch path and the loop write lastScrollY.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollView1 extends ScrollView {
	// 创建一个对象为了能使ScrollView 滚动到顶端和底部时，知道其两边距离顶端和底部的距离
	private OnScrollListener onScrollListener;
	// 创建一个Handler 对象
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int scrollY = ScrollView1.this.getScrollY();
			// 判断ScrollView上下滑动时的两种临界状态（1.手指离开屏幕 2.手指在屏幕上）
			if (lastScrollY != scrollY) {
				// 当还没有停下时,再次发送 state值让其变为拖动的状态
				lastScrollY = scrollY;
				// Reschedules only while the offset is still changing, so the loop stops on the
				// first unchanged read, which is still reported below.
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}

			// 当手指处于拖动状体时
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}
		};
	};
	private int lastScrollY;

	public ScrollView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

	}

	public ScrollView1(Context context) {
		super(context, null);

	}

	public interface OnScrollListener {
		/**
		 * 回调方法,返回ScrollView1 滑动的Y 方向距离
		 * 
		 * @param scrollY
		 */
		public void onScroll(int scrollY);
	}

	/**
	 * 设置滚动接口
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * 用于获取手指在屏幕上滑动的状态
	 */
	public boolean onTouchEvent(MotionEvent ev) {

		if (onScrollListener != null) {
			// 当手指在屏幕上
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			// 手指离开时发送消息
			break;
		default:
			break;
		}
		// Passing the event on keeps normal scrolling; the listener only observes.
		return super.onTouchEvent(ev);
	}
}
