/*
 * Text field that shows a delete icon in the right compound-drawable slot only while the field has
 * focus, has content and the isDel flag is set. A touch that ends over the icon clears the text.
 * updateDel recomputes that slot after every text, focus or flag change and keeps the other three
 * drawables.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.zalvoria.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示删除图标，点图标清空内容
 */
public class EditTextWithDel extends EditText {
    private Drawable del;
    private boolean isDel = true;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        del = context.getDrawable(R.drawable.delete);
        // Drawables passed to setCompoundDrawables need bounds, so they are set here from the
        // icon's intrinsic size.
        del.setBounds(0, 0, del.getIntrinsicWidth(), del.getIntrinsicHeight());
        updateDel();
    }

    /** false 时不显示删除图标 */
    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
        updateDel();
    }

    private void updateDel() {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], isDel && hasFocus() && length() > 0 ? del : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        updateDel();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon only responds while it is shown. The hit area is everything to the right of the
        // total right padding, which covers the drawable as well.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
