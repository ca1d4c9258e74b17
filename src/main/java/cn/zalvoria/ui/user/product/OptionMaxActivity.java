/*
 * Edits one long-text product field, chosen by the type extra, and returns the result to the
 * caller as HTML. newIntent packs the type and the current value, and onCreate reads both, keeps
 * the keyboard visible and sets the title and hint for that type. The current value is shown as
 * plain text by parsing it with Html.fromHtml. save escapes and rewraps the edited text before
 * returning it with result code OPTION_MAX.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;

public class OptionMaxActivity extends BaseFragmentActivity implements View.OnClickListener{
    public static final String EDIT_TYPE="edit_type";
    public static final String EDIT_MAX="edit_max";
    public static final String GET_MSG="get_msg";
    public static final String  MSG_DATA="msg";
    /**
     * Passed to setResult as the result code in place of RESULT_OK, so the caller must check for
     * this value.
     */
    public static final int OPTION_MAX = 40010;
    private int type;
    private String msg;
    private TextView title;
    private EditText editText;

    public static Intent newIntent(int type,String msg){
        Intent intent = new Intent(GlobalContext.getInstance(),OptionMaxActivity.class);
        intent.putExtra(EDIT_TYPE,type);
        intent.putExtra(GET_MSG,msg);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_max);
        // The type falls back to 0 when the extra is missing.
        this.type = getIntent().getIntExtra(EDIT_TYPE,0);
        this.msg = getIntent().getStringExtra(GET_MSG);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit);
        title = (TextView) findViewById(R.id.title);
        // Types 0, 1 and 2 each set a title and hint; any other value keeps the layout's own text.
        switch (type){
            case 0:
                title.setText("费用包含");
                editText.setHint("商品包含的内容");
                break;
            case 1:
                title.setText("注意事项");
                editText.setHint("需要提醒的事");
                break;
            case 2:
                title.setText("退订须知");
                editText.setHint("退订你要知道");
                break;
        }
        // Html.fromHtml strips the tags and decodes entities, so the editor shows the stored value
        // without markup.
        if(msg!=null&& StringUtil.isNotBlank(msg)){
            Spanned spanned = Html.fromHtml(msg);
            editText.setText(spanned.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // Blank input is rejected with an error toast, and the screen stays open.
                if(StringUtil.isBlank(editText.getText().toString())) {
                    ToastUtil.showError("请输入内容");
                }else{
                        save();
                }
                break;

        }
    }

    private void save() {
        Intent intent = new Intent();

        String msg = editText.getText().toString();
        // Wraps the plain text in a paragraph so the value matches the HTML form read back through
        // Html.fromHtml; e.g. "abc" becomes "<p>abc</p>".
        // Markup characters are escaped and line breaks kept as <br>, so the text reads back as typed.
        msg = "<p>"+TextUtils.htmlEncode(msg).replace("\n", "<br>")+"</p>";
        // The type is echoed back under EDIT_MAX so the caller knows which field the text belongs
        // to.
        intent.putExtra(EDIT_MAX, type);
        intent.putExtra(MSG_DATA,msg);
        setResult(OPTION_MAX,intent);
        finish();
    }
}
