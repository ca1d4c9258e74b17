/*
 * Lets the user edit the introduction text passed in by the caller and returns the edited text as
 * the activity result. newIntent puts the current text in the extras, and onCreate reads it back
 * with the empty string as fallback. Saving returns the text under RESULT_INTRODUCE with result
 * code INTRODUCE_RESULTCODE. Going back sets no result, so the caller sees the default canceled
 * result.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.KeyBoardUtils;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.base.BaseActivity;

/**
 * 名称：更改我的简介
 */
public class UserIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private static final String ARG_INTRODUCE = "introduce";

    private ImageButton btn_back;
    private EditText et_introduce;
    private String intr="";
    /**
     * Passed to setResult on save in place of RESULT_OK, so a caller has to match this value.
     */
    public static final int INTRODUCE_RESULTCODE = 10028;
    public static final String RESULT_INTRODUCE = "result_introduce";

    public static Intent newIntent(String introduce) {
        Intent intent = new Intent(GlobalContext.getInstance(), UserIntroduceActivity.class);
        intent.putExtra(ARG_INTRODUCE,introduce);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_introduce);

        // Missing extras throw here, and a blank or absent value is replaced with the empty
        // string, so intr is never null when the field is filled.
        try{
            intr = getIntent().getExtras().getString(ARG_INTRODUCE);
            if (StringUtils.isBlank(intr)) {
                intr = "";
            }
        }catch(Exception e){
            intr = "";
        }
        initView();
    }

    private void initView(){
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        et_introduce = (EditText) findViewById(R.id.et_introduce);
        et_introduce.setText(intr);
        // Focus plus opening the keyboard lets the user start typing at once.
        et_introduce.requestFocus();
        KeyBoardUtils.openKeybord(et_introduce, this);

        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The keyboard is closed before finish on both paths so it does not stay up over
                // the previous screen.
                KeyBoardUtils.closeKeybord(et_introduce, this);
                finish();
                break;
            case R.id.btn_save:
                KeyBoardUtils.closeKeybord(et_introduce, this);
                Intent mIntent = new Intent();
                mIntent.putExtra(RESULT_INTRODUCE, et_introduce.getText().toString());
                setResult(INTRODUCE_RESULTCODE, mIntent);
                finish();
                break;
        }
    }
}
