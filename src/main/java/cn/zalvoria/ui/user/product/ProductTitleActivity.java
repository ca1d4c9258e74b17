/*
 * Edits a product title. newIntent passes the current title under GET_TITLE, and onCreate puts it
 * in the text field. Save returns the trimmed text under TITLE_DATA with result code 40001. Back
 * closes the screen without setting a result, so the caller keeps its old title.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;

/**
 * 编辑产品标题：结果码 40001，附 "title_data"
 */
public class ProductTitleActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String GET_TITLE = "get_title";
    public static final String TITLE_DATA = "title_data";
    /**
     * This is the result code the caller checks; it is not a request code.
     */
    public static final int TITLE_RESULT = 40001;
    private EditText edit;

    public static Intent newIntent(String title) {
        Intent intent = new Intent(GlobalContext.getInstance(), ProductTitleActivity.class);
        intent.putExtra(GET_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        edit = (EditText) findViewById(R.id.edit);
        edit.setText(getIntent().getStringExtra(GET_TITLE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // The text is trimmed, so "  abc " is returned as "abc" and input made only of
                // spaces counts as blank.
                String title = edit.getText().toString().trim();
                // On a blank title the screen stays open and returns nothing.
                if (StringUtil.isBlank(title)) {
                    ToastUtil.showError("请输入标题");
                } else {
                    setResult(TITLE_RESULT, new Intent().putExtra(TITLE_DATA, title));
                    finish();
                }
                break;
        }
    }
}
