/*
 * Edits a product description that is passed in as HTML. onCreate strips the markup to plain text
 * for the EditText. Save turns the edited text back into HTML with Html.toHtml and returns it
 * under result code 40004, or refuses blank text with a toast. Formatting that is not kept as
 * plain text is lost on the way in, so the returned HTML holds only the edited text.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;

/**
 * 编辑产品描述：收到与返回的都是 HTML，编辑的是其文字；结果码 40004，附 "edit_data"
 */
public class ProductEditActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String GET_EDIT = "get_edit";
    public static final String EDIT_DATA = "edit_data";
    public static final int EDIT_RESULT = 40004;
    private EditText edit;

    public static Intent newIntent(String html) {
        Intent intent = new Intent(GlobalContext.getInstance(), ProductEditActivity.class);
        intent.putExtra(GET_EDIT, html);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_edit);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        edit = (EditText) findViewById(R.id.edit);
        String html = getIntent().getStringExtra(GET_EDIT);
        // A blank or missing extra leaves the editor empty.
        if (StringUtil.isNotBlank(html)) {
            edit.setText(Html.fromHtml(html).toString().trim());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                if (StringUtil.isBlank(edit.getText().toString())) {
                    ToastUtil.showError("请添加产品描述");
                } else {
                    // Html.toHtml wraps the text in paragraph markup and escapes characters such
                    // as <, so the caller gets HTML again rather than the raw text.
                    setResult(EDIT_RESULT, new Intent().putExtra(EDIT_DATA, Html.toHtml(edit.getText())));
                    finish();
                }
                break;
        }
    }
}
