/*
 * Clips the image to a rectangle with 6 dp corners and rebuilds the path on each draw, so it
 * follows changes in the view's size.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundCornerImageView extends ImageView {
    private final Path path = new Path();
    private final float radius;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 3, for example, the radius becomes 18 px.
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        // Anything drawn outside the clip is dropped, and restore removes the clip before anything
        // is drawn later.
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
