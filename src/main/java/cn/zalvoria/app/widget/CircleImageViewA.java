/*
 * Behaves exactly like CircleImageView and adds no drawing or attributes of its own.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（原图页的达人头像）
 */
public class CircleImageViewA extends CircleImageView {

    public CircleImageViewA(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
