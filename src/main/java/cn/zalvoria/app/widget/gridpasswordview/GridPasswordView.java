/*
 * Collects a six-character code: cell 0 is the EditText that receives the typing, and cells 1 to 5
 * are TextViews filled from it. A text watcher keeps the EditText at one character and moves extra
 * characters into the first empty cells, a delete key clears the last filled cell, and both paths
 * then report the joined text to the listener. Cells 1 to 5 are filled and cleared strictly in
 * order, which nextFree relies on.
 */
package cn.zalvoria.app.widget.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.R;

/**
 * A row of cells, one character each: the first cell (inputView) takes the typing, every further
 * character moves on to the next free cell, and delete clears the last filled one.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private static final int LENGTH = 6;

    private final TextView[] cells = new TextView[LENGTH];
    private final EditText inputView;
    private OnPasswordChangedListener listener;
    private boolean visible = false;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Builds the row as cell, divider, cell, and so on: the inflated layout supplies the
        // EditText, and each further cell follows its own divider.
        inflater.inflate(R.layout.gridpasswordview, this);
        inputView = (EditText) findViewById(R.id.inputView);
        cells[0] = inputView;
        for (int i = 1; i < LENGTH; i++) {
            inflater.inflate(R.layout.gridpasswordview_divider, this);
            cells[i] = (TextView) inflater.inflate(R.layout.gridpasswordview_textview, this, false);
            addView(cells[i]);
        }
        inputView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // Example: with cell 0 holding "1", typing "2" makes the text "12"; "2" goes to
                // cell 1 and the EditText is cut back to "1". Characters beyond the free cells are
                // dropped.
                if (s.length() > 1) {
                    String more = s.subSequence(1, s.length()).toString();
                    s.delete(1, s.length());
                    for (char c : more.toCharArray()) {
                        int free = nextFree();
                        if (free < 0) break;
                        cells[free].setText(String.valueOf(c));
                    }
                }
                inputView.setSelection(inputView.length());
                notifyChanged();
            }
        });
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of delete is handled. With cells 1 and 2 filled, nextFree is 3, so
                // cell 2 is cleared; with all full, cell 5 is. When no later cell holds a
                // character, last is 0 and false lets the EditText delete its own.
                if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                int free = nextFree();
                int last = (free < 0 ? LENGTH : free) - 1;
                if (last < 1) return false;
                cells[last].setText("");
                notifyChanged();
                return true;
            }
        });
        setPasswordVisibility(false);
    }

    private int nextFree() {
        for (int i = 1; i < LENGTH; i++) if (cells[i].length() == 0) return i;
        return -1;
    }

    private void notifyChanged() {
        if (listener == null) return;
        String psw = getPassWord();
        listener.onTextChanged(psw);
        // Every cell holds at most one character, so length 6 means all are filled; onInputFinish
        // fires on each change that leaves the grid full, not just once.
        if (psw.length() == LENGTH) listener.onInputFinish(psw);
    }

    @Override
    public String getPassWord() {
        StringBuilder sb = new StringBuilder();
        for (TextView cell : cells) sb.append(cell.getText());
        return sb.toString();
    }

    @Override
    public void setPassword(String password) {
        // Later cells are cleared first, so the watcher fired by setText refills them from the new
        // value in order; an empty value leaves the grid empty.
        for (int i = LENGTH - 1; i > 0; i--) cells[i].setText("");
        inputView.setText(password);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearPassword() {
        setPassword("");
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!visible);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        this.visible = visible;
        for (TextView cell : cells) cell.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        inputView.setSelection(inputView.length());
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // NUMBER, TEXTVISIBLE and TEXTWEB pick their matching password input types; any other
        // value, null included, gets the plain text password type.
        int type = passwordType == PasswordType.NUMBER ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : passwordType == PasswordType.TEXTVISIBLE ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : passwordType == PasswordType.TEXTWEB ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        inputView.setInputType(type);
        // Setting the input type can replace the EditText's transformation method, so the current
        // visibility is applied again.
        setPasswordVisibility(visible);
    }
}
