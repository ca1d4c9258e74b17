/*
 * A single indicator panel serves as both header and footer. It inflates a shared layout, and the
 * footer only flips the arrow image. PullToRefreshBase drives it through pullToRefresh,
 * releaseToRefresh, refreshing and reset, which swap the main text among three stored labels and
 * switch between the arrow and the progress view. The labels start as null, so the text stays
 * empty until the label setters are called.
 */
package cn.zalvoria.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.handmark.pulltorefresh.library.ILoadingLayout;

/**
 * The header or footer of a pull-to-refresh view: an indicator and the label of the pull's state
 * (labels set through ILoadingLayout, see PullToRefreshHelper).
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private final TextView mText, mSubText;
    private final ImageView mImage;
    private final View mProgress;
    /**
     * Stored labels, shown later by the state methods. Of the three, only setting the pull label
     * changes the text that is already showing.
     */
    private CharSequence mPullLabel, mRefreshingLabel, mReleaseLabel;

    public LoadingLayout(Context context, boolean start) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        mText = (TextView) findViewById(R.id.pull_to_refresh_text);
        mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
        mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mProgress = findViewById(R.id.pull_to_refresh_progress);
        // The footer rotates the arrow 180 degrees, so the same image points the other way.
        if (!start) mImage.setRotation(180);
        // Starts in the idle look, with the arrow visible and the progress hidden.
        reset();
    }

    /** Height of the layout, which is also the distance a pull must pass to refresh. */
    public int getContentSize() {
        // Fixed at 60 dp, converted by screen density and truncated; for example, density 1.5
        // gives 90 px. It is computed on every call rather than taken from the measured size.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void pullToRefresh() {
        mText.setText(mPullLabel);
    }

    public void releaseToRefresh() {
        mText.setText(mReleaseLabel);
    }

    public void refreshing() {
        mText.setText(mRefreshingLabel);
        // Swaps the arrow for the progress view. INVISIBLE keeps the arrow's space in the layout.
        mImage.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void reset() {
        // Back to idle: the pull label, the arrow shown and the progress removed.
        mText.setText(mPullLabel);
        mImage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubText.setText(label);
        // An empty or null label hides the sub text entirely.
        mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // The new pull label is shown at once unless the progress is visible, so a refresh in
        // progress keeps its refreshing label.
        if (mProgress.getVisibility() != View.VISIBLE) mText.setText(pullLabel);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        // Applies only to the main text, not the sub text.
        mText.setTypeface(tf);
    }
}
