/*
 * Edits one short product field, a phone number (type 0) or a selling URL (type 1), and returns
 * the raw text to the caller. newIntent packs the type and the current value; onCreate reads both
 * and keeps the keyboard visible, and initView picks the title, hint and input type. The value is
 * stored and returned as plain text with no HTML conversion, using result code OPTION_MIN.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;

public class OptionMinActivity extends BaseFragmentActivity implements View.OnClickListener{
    public static final String EDIT_TYPE="edit_type";
    public static final String EDIT_MIN="edit_min";
    /**
     * Used as the result code in setResult, so callers match on this value rather than RESULT_OK.
     */
    public static final int OPTION_MIN = 40011;
    public static final String GET_MSG="get_msg";
    public static final String  MSG_DATA="msg";
    private int type;
    private String msg;
    private TextView title;
    private EditText editText;

    public static Intent newIntent(int type,String msg){
        Intent intent = new Intent(GlobalContext.getInstance(),OptionMinActivity.class);
        intent.putExtra(EDIT_TYPE,type);
        intent.putExtra(GET_MSG, msg);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_min);
        // A missing type extra falls back to 0, the phone field.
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
        switch (type){
            case 0:
                title.setText("联系电话");
                editText.setHint("输入联系电话");
                // The phone input type brings up a number pad; type 1 uses plain text, and any
                // other type keeps the layout's defaults.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 1:
                title.setText("线上售卖网址");
                editText.setHint("输入线上售卖网址 ");
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // A blank current value leaves the field empty, so the hint shows.
        if(msg!=null&& StringUtil.isNotBlank(msg)){
            editText.setText(msg);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.save:
                if(StringUtil.isBlank(editText.getText().toString())) {
                    ToastUtil.showError("请输入内容");
                }else{
                    // Switches the keyboard to hidden before finishing, since onCreate asked for
                    // it to stay visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    save();
                }
                break;

        }
    }

    private void save() {
        Intent intent = new Intent();
        // Echoes the type under EDIT_MIN so the caller can route the value to the right field.
        intent.putExtra(EDIT_MIN, type);
        intent.putExtra(MSG_DATA,editText.getText().toString());
        setResult(OPTION_MIN,intent);
        finish();
    }
}
