/*
 * Lays out the header, the wrapped scrolling view and the footer vertically, with negative padding
 * that hides the header and footer. Touch handling takes over a vertical move once the inner view
 * reports it is at an edge, then scrolls this container by half the finger distance. Passing the
 * loading layout's height switches the state to release-to-refresh, and lifting the finger then
 * enters REFRESHING and calls the listener. mState and mCurrentMode are shared by the touch code
 * and setState. onRefreshComplete is the only call that leaves REFRESHING.
 */
package cn.zalvoria.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.zalvoria.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * A vertical container around a scrolling view: a pull at its top or bottom past the loading
 * layout's height calls the OnRefreshListener2, which ends the refresh with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Sets which edges may be pulled. DISABLED and MANUAL_REFRESH_ONLY both make canPull false, so
     * neither lets a touch start a pull.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * The header is used only for PULL_FROM_START and BOTH, and the footer check below mirrors
         * this for the end.
         */
        boolean showHeader() { return this == PULL_FROM_START || this == BOTH; }

        boolean showFooter() { return this == PULL_FROM_END || this == BOTH; }
    }

    /**
     * RESET is idle. PULL_TO_REFRESH and RELEASE_TO_REFRESH track a pull that is short of, or at
     * and past, the layout height. REFRESHING lasts until onRefreshComplete.
     */
    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    /**
     * Called once, when a released pull enters REFRESHING: the down method for the header, the up
     * method for the footer.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Told after every state change, with the new state and the edge being pulled.
     */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * Finger travel is divided by this, so the content moves half as far as the finger. For
     * example, a 120 px drag scrolls 60 px.
     */
    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private final LoadingLayout mHeader, mFooter;
    /**
     * mMode holds the edges the caller allows. mCurrentMode is the edge of the current or last
     * pull, which setState uses to choose the header or the footer.
     */
    private Mode mMode = Mode.PULL_FROM_START, mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mListener;
    private OnPullEventListener<T> mPullListener;
    /**
     * The minimum move, in pixels, before a gesture counts as a pull, taken from the platform's
     * scaled touch slop.
     */
    private final int mTouchSlop;
    /**
     * mInitialY is where the drag began, reset when the slop is crossed. mLastY is the latest
     * finger position, and the difference between the two drives the scroll.
     */
    private float mInitialY, mLastY;
    /**
     * Set from the slop crossing until the finger lifts or the gesture is cancelled. onTouchEvent
     * only scrolls while it is set.
     */
    private boolean mBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        // createRefreshableView runs inside this base constructor, before subclass fields are
        // initialised, so implementations must not rely on their own instance state.
        mRefreshableView = createRefreshableView(context, attrs);
        // The header and footer get a fixed height from getContentSize(), and the inner view's
        // weight of 1 takes the remaining height.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeader.getContentSize()));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooter.getContentSize()));
        // Negative padding pushes both edges out of view while at rest.
        hideLoadingLayouts();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mPullListener = listener;
    }

    /** Hides the loading layout again after the listener's work is done. */
    public final void onRefreshComplete() {
        // Does nothing when already RESET. Otherwise it resets both layouts, scrolls back to 0 and
        // notifies the pull listener.
        if (mState != State.RESET) setState(State.RESET);
    }

    /** The labels of the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each call builds a new proxy, and the targets are rebuilt from the two flags on every
        // setter call. With both flags false, every setter does nothing.
        return new ILoadingLayout() {
            private LoadingLayout[] targets() {
                return includeStart && includeEnd ? new LoadingLayout[]{mHeader, mFooter}
                        : includeStart ? new LoadingLayout[]{mHeader}
                        : includeEnd ? new LoadingLayout[]{mFooter} : new LoadingLayout[0];
            }

            public void setLastUpdatedLabel(CharSequence label) { for (LoadingLayout l : targets()) l.setLastUpdatedLabel(label); }

            public void setLoadingDrawable(Drawable drawable) { for (LoadingLayout l : targets()) l.setLoadingDrawable(drawable); }

            public void setPullLabel(CharSequence label) { for (LoadingLayout l : targets()) l.setPullLabel(label); }

            public void setRefreshingLabel(CharSequence label) { for (LoadingLayout l : targets()) l.setRefreshingLabel(label); }

            public void setReleaseLabel(CharSequence label) { for (LoadingLayout l : targets()) l.setReleaseLabel(label); }

            public void setTextTypeface(Typeface tf) { for (LoadingLayout l : targets()) l.setTextTypeface(tf); }
        };
    }

    /** Header and footer sit outside the visible area until a pull scrolls them in. */
    private void hideLoadingLayouts() {
        // A top padding of minus the header height, and a bottom padding of minus the footer
        // height, place both just outside the view. For example, at density 2 both are 120 px, so
        // each padding is -120.
        setPadding(getPaddingLeft(), -mHeader.getContentSize(), getPaddingRight(), -mFooter.getContentSize());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the padding is reapplied after the current layout pass rather than during it.
        post(new Runnable() {
            @Override
            public void run() {
                hideLoadingLayouts();
            }
        });
    }

    private boolean canPull() {
        // No pull is allowed while refreshing, so touch input cannot start a second refresh before
        // onRefreshComplete.
        return mMode != Mode.DISABLED && mMode != Mode.MANUAL_REFRESH_ONLY && mState != State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When pulls are not allowed, touches go straight to the inner view.
        if (!canPull()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture: remember where it started and drop any earlier drag.
            mInitialY = mLastY = event.getY();
            mBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mBeingDragged) {
            // dy is measured from the down position, because mLastY is not updated here before a
            // drag starts, so slow moves still add up to the slop. A positive dy means the finger
            // moved down.
            float dy = event.getY() - mLastY;
            // A downward move past the slop starts a header pull only if that edge is enabled and
            // the inner view is at its top. An upward move does the same for the footer at the
            // bottom.
            if (dy > mTouchSlop && mMode.showHeader() && isReadyForPullStart()) {
                startDrag(Mode.PULL_FROM_START, event.getY());
            } else if (dy < -mTouchSlop && mMode.showFooter() && isReadyForPullEnd()) {
                startDrag(Mode.PULL_FROM_END, event.getY());
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mBeingDragged = false;
        }
        // Returning true takes the rest of the gesture from the inner view, so later moves arrive
        // at onTouchEvent.
        return mBeingDragged;
    }

    private void startDrag(Mode mode, float y) {
        mCurrentMode = mode;
        // Moves the origin to the slop crossing, so the scroll starts at 0 rather than jumping by
        // the slop distance.
        mInitialY = mLastY = y;
        mBeingDragged = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                // Claims a down that reaches this view only when the inner view is at either edge.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) return false;
                mLastY = event.getY();
                // Recomputes the scroll and the state from the total distance since the drag
                // began.
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) return false;
                mBeingDragged = false;
                // A release past the threshold starts a refresh, and anything shorter snaps back
                // to RESET.
                setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
            default:
                return false;
        }
    }

    private void pullEvent() {
        boolean start = mCurrentMode == Mode.PULL_FROM_START;
        // Header pulls keep only negative offsets (finger below the start) and footer pulls only
        // positive ones, then the offset is halved and rounded. For example, a header drag from y
        // 100 to 250 gives min(-150, 0) / 2 = -75, which scrolls the header 75 px into view.
        int value = Math.round((start ? Math.min(mInitialY - mLastY, 0) : Math.max(mInitialY - mLastY, 0)) / FRICTION);
        scrollTo(0, value);
        int size = (start ? mHeader : mFooter).getContentSize();
        // At an offset of zero the state is left as it is, so a pull pushed back to its start
        // keeps its last label.
        if (value == 0) return;
        // Below the layout height it is still a plain pull, and at or past that height a release
        // would refresh. For example, -75 against 120 stays PULL_TO_REFRESH, and exactly 120
        // becomes RELEASE_TO_REFRESH.
        State next = Math.abs(value) < size ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH;
        // Only a real change reaches setState, so the labels and the pull listener are not updated
        // on every move.
        if (next != mState) setState(next);
    }

    private void setState(State state) {
        mState = state;
        // Picks the layout for the edge being pulled; only RESET touches both layouts.
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeader : mFooter;
        switch (state) {
            case RESET:
                mHeader.reset();
                mFooter.reset();
                // A scroll of 0, together with the negative padding, hides both layouts again.
                scrollTo(0, 0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                // Holds the container scrolled by one full layout height so the indicator stays
                // visible while refreshing: negative for the header, positive for the footer.
                scrollTo(0, mCurrentMode == Mode.PULL_FROM_START ? -layout.getContentSize() : layout.getContentSize());
                // The listener is called synchronously, after mState is already REFRESHING and
                // before the pull listener hears of the change.
                if (mListener != null) {
                    if (mCurrentMode == Mode.PULL_FROM_START) mListener.onPullDownToRefresh(this);
                    else mListener.onPullUpToRefresh(this);
                }
                break;
        }
        // Reports every change, including the RESET from onRefreshComplete, together with the edge
        // of the last pull.
        if (mPullListener != null) mPullListener.onPullEvent(this, state, mCurrentMode);
    }
}
