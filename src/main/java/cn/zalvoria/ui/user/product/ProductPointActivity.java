/*
 * Lets the user build a list of at most five short product highlights, each shown as a removable
 * chip, and hands the list back to the caller. newIntent passes in the starting list. onCreate
 * copies it into specs and draws it. Pressing the keyboard's done action adds the field's text,
 * and each chip's delete button removes its entry. The specs list is the shared state: addPoint
 * redraws every chip from it after each change. Save returns the list with result code
 * POINT_RESULT. Back closes the screen without setting a result.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.DensityUtils;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.app.widget.layout.FlowLayout;
import cn.zalvoria.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 编辑产品亮点
 */
public class ProductPointActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Holds the highlights. lay_spec is always rebuilt from this list, so the chip at child index
     * i shows specs.get(i).
     */
    private ArrayList<String> specs = new ArrayList<String>();
    private EditTextWithDel edit;

    private FlowLayout lay_spec;

    /**
     * Passed to setResult on save in place of RESULT_OK, so the caller must check for this value.
     */
    public static final int POINT_RESULT = 40006;

    public static final String GET_POINT = "get_point";

    public static final String POINT_DATA = "point_data";

    /**
     * A null or empty list opens the screen with no chips, because onCreate only copies a
     * non-empty list.
     */
    public static Intent newIntent(ArrayList<String> point) {
        Intent intent = new Intent(GlobalContext.getInstance(), ProductPointActivity.class);
        intent.putStringArrayListExtra(GET_POINT, point);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_point);
        ArrayList<String> points = getIntent().getStringArrayListExtra(GET_POINT);

        // Keeps the keyboard open for typing. onResume and the editor action set the same mode
        // again so the keyboard comes back each time.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initView();
        if (points != null) {
            if (points.size() > 0) {
                specs.addAll(points);
                addPoint();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initView() {

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        lay_spec = (FlowLayout) findViewById(R.id.lay_spec);
        edit = (EditTextWithDel) findViewById(R.id.edit);

        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only shows a warning. The five-character limit is enforced in onEditorAction,
                // which does not add longer text.
                if (s.length() > 5) {
                    ToastUtil.showError("每个亮点最多输入5个字～～");

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false when the list is full leaves the action unhandled, so the
                // editor's default handling runs. Otherwise the action is consumed.
                boolean flag = true;
                // Example: with five chips already shown, any editor action shows the limit
                // message and adds nothing.
                if (specs.size() >= 5) {
                    ToastUtil.showError("最多添加5个亮点");
                    flag = false;
                } else if (edit.getText().toString().length() <= 5) {
                    // Only the IME "done" action adds the text; other editor actions do not.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Text that is blank or only whitespace gets a prompt instead. Text longer
                        // than five characters never reaches this branch and stays in the field.
                        if (edit.getText().toString() != null && StringUtil.isNotBlank(edit.getText().toString())) {
                            specs.add(edit.getText().toString());
                            addPoint();
                            // Clearing the field after adding readies it for the next highlight.
                            edit.setText("");
                        } else {
                            ToastUtil.showError("请输入产品亮点");
                        }

                    }

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                }

                return flag;
            }
        });
    }

    /**
     * Redraws the whole container from specs on every change, so each delete button's tag always
     * matches its entry's index.
     */
    private void addPoint() {
        int i = 0;
        // Without clearing first, each rebuild would add the chips again beside the old ones.
        lay_spec.removeAllViews();

        for (String spec : specs) {
            // Size of the square delete icon: 15dp converted to pixels.
            int heigth = DensityUtils.dp2px(this, 15.0f);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setBackgroundResource(R.drawable.back_round);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int lr = DensityUtils.dp2px(this, 5.0f);

            // Each chip is 35dp tall, with 5dp right and bottom margins as spacing in the flow
            // layout.
            LinearLayout.LayoutParams oLayParmes = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(this, 35.0f));
            oLayParmes.gravity = Gravity.CENTER_VERTICAL;
            oLayParmes.bottomMargin = lr;
            oLayParmes.rightMargin = lr;

            TextView tvs = new TextView(this);
            setDefTextStyle(tvs);
            tvs.setText(spec);

            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(heigth, heigth);
            imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            ImageButton imageButton = new ImageButton(this);
            imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            imageButton.setImageResource(R.drawable.clear);
            imageButton.setPadding(0, 6, 0, 0);

            // 记录下标，点击删除时使用
            imageButton.setTag(i);
            // Reads the index from the tag, not from the loop, because the tag is set fresh on
            // each rebuild.
            imageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Example: deleting the middle of three chips removes index 1 from both the
                    // view and the list. addPoint then tags the remaining two as 0 and 1.
                    int p = (Integer) v.getTag();
                    lay_spec.removeViewAt(p);
                    specs.remove(p);
                    addPoint();

                }
            });

            linearLayout.addView(tvs, lp);
            linearLayout.addView(imageButton, imageLayoutParams);
            lay_spec.addView(linearLayout, oLayParmes);

            // Advances in step with the loop, so the next chip's tag is its index in specs.
            i++;
        }

    }

    private void setDefTextStyle(TextView textView) {
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.color_9b));
        // The single-argument setTextSize uses scaled pixels, so this is 12sp.
        textView.setTextSize(12);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();
                break;
            case R.id.save:
                // Save needs at least one highlight. Back finishes without setResult, so the
                // caller gets a cancelled result.
                if (specs == null || specs.size() == 0) {
                    ToastUtil.showError("请添加产品亮点");
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    save();
                }
                break;


        }
    }

    private void save() {
        Intent intent = new Intent();
        // The live specs list is returned under POINT_DATA.
        intent.putStringArrayListExtra(POINT_DATA, specs);
        setResult(POINT_RESULT, intent);
        finish();

    }
}
