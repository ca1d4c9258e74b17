/*
 * Draws a filled circle with a shadow and an optional centered drawable, all set from XML
 * attributes. The color defaults to white, and the shadow defaults to radius 10, offset 0 by 3.5
 * and translucent black. The view marks itself clickable, so it receives presses without extra
 * setup.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.zalvoria.R;

/**
 * 圆形悬浮按钮：color 的圆、阴影和居中的 drawable
 */
public class FloatingActionButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
        paint.setColor(a.getColor(R.styleable.FloatingActionButton_color, Color.WHITE));
        paint.setShadowLayer(a.getFloat(R.styleable.FloatingActionButton_shadowRadius, 10f),
                a.getFloat(R.styleable.FloatingActionButton_shadowDx, 0f),
                a.getFloat(R.styleable.FloatingActionButton_shadowDy, 3.5f),
                a.getInteger(R.styleable.FloatingActionButton_shadowColor, Color.argb(100, 0, 0, 0)));
        drawable = a.getDrawable(R.styleable.FloatingActionButton_drawable);
        a.recycle();
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by 2.6 instead of 2 keeps the circle smaller than the view and leaves room
        // around it where the shadow can fall. A 104 px square view gets radius 40.
        float r = Math.min(getWidth(), getHeight()) / 2.6f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        if (drawable != null) {
            // A drawable with no intrinsic size, such as a color, is sized to the radius, so with
            // r 40 it becomes 40 by 40 and is centered in the view.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) r;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) r;
            int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
            drawable.setBounds(left, top, left + w, top + h);
            drawable.draw(canvas);
        }
    }
}
