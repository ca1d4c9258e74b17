/*
 * Turns pinch gestures into zoom: onTouchEvent feeds every event to a ScaleGestureDetector, and
 * onScale scales the image matrix around the pinch focus by the ratio of the clamped new scale to
 * the old one, which the field scale keeps track of.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片（1 至 4 倍），缩放时改用矩阵绘制
 */
public class ZoomImageView extends ImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                if (getDrawable() == null || next == scale) return true;
                // Copying the matrix the old scale type drew with, before switching to MATRIX,
                // keeps the picture where it was when zooming starts.
                if (getScaleType() != ScaleType.MATRIX) {
                    Matrix base = new Matrix(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(base);
                }
                Matrix m = new Matrix(getImageMatrix());
                // Example: scale 2 with a factor of 3 clamps to 4, so the matrix grows by 4/2 = 2
                // around the focus point.
                m.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                setImageMatrix(m);
                scale = next;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
