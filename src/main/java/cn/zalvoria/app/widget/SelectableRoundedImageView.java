/*
 * Clips the image to a rectangle whose four corners each take their own radius, given in dp and
 * stored in pixels. All corners stay square until setCornerRadiiDP is called.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四角可分别设圆角（dp）的图片
 */
public class SelectableRoundedImageView extends ImageView {
    private final float[] radii = new float[8];
    private final Path path = new Path();

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        float d = getResources().getDisplayMetrics().density;
        // Path takes the radii clockwise from the top left, so the bottom pair is swapped here.
        // Each corner fills an x slot and a y slot, so leftTop 4 at density 2 sets slots 0 and 1
        // to 8.
        float[] r = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < 4; i++) radii[2 * i] = radii[2 * i + 1] = r[i] * d;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
