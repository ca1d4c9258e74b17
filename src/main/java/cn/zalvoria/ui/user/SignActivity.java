/*
 * Lets the user edit a personal signature and returns it to the caller as an activity result.
 * newIntent packs the current signature under GET_MSG, and onCreate reads it so initView can
 * prefill the field. A text watcher keeps a live character counter. The back button either returns
 * the non-blank text under SEND_MSG with result code SIGN_RESULT, or shows a prompt dialog and
 * keeps the screen open.
 */
package cn.zalvoria.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;

public class SignActivity extends Activity {

    public static final String SEND_MSG = "send_msg";

    /**
     * Returned as the result code instead of RESULT_OK, so the caller's onActivityResult must
     * match this value before reading SEND_MSG.
     */
    public static final int SIGN_RESULT = 10040;
    public static final String GET_MSG = "get_msg";

    private EditText et_sign;
    private TextView tv_num;
    private String sign;

    /**
     * The application context only names the component; the caller launches this intent for a
     * result so that SIGN_RESULT comes back to it.
     */
    public static Intent newIntent(String sign) {
        Intent intent = new Intent(GlobalContext.getInstance(), SignActivity.class);
        intent.putExtra(GET_MSG, sign);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Expects the activity to be started with extras, as newIntent does; a missing GET_MSG
        // only leaves sign null, which initView skips over.
        sign = getIntent().getExtras().getString(GET_MSG);
        initView();
    }

    private void initView() {
        et_sign = (EditText) findViewById(R.id.et_sign);
        if (StringUtils.isNotBlank(sign)) {
            et_sign.setText(sign);
        }
        tv_num = (TextView) findViewById(R.id.tv_num);
        et_sign.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns at 30 or more characters; nothing here cuts the text. Example: typing
                // the 30th character shows the toast and sets the counter to "30/30".
                if (s.length() >= 30) {
                    ToastUtil.showError("最多可以输入30个字～～");
                }
                tv_num.setText(String.format("%d/30", s.length()));

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty or whitespace-only text keeps the user on this screen, and both dialog
                // buttons only close the dialog.
                if (StringUtils.isBlank(et_sign.getText().toString())) {
                    final AlertDialog dialog = new AlertDialog.Builder(SignActivity.this).create();
                    View view = LayoutInflater.from(SignActivity.this).inflate(R.layout.dialog_ok, null);

                    Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
                    btn_ok.setText("确认");
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                    btn_cancel.setText("取消");
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });

                    TextView tv_title = (TextView) view.findViewById(R.id.title);
                    tv_title.setText("提示");
                    tv_title.setTextSize(18);
                    tv_title.setTextColor(Color.rgb(40, 44, 54));

                    TextView tv_msg = (TextView) view.findViewById(R.id.msg);
                    tv_msg.setText("个性签名会影响用户对您的第一印象哟～请填写");
                    tv_msg.setTextSize(12);
                    tv_msg.setTextColor(Color.rgb(72, 72, 72));
                    tv_msg.setPadding(AndroidUtil.dip2px(30), AndroidUtil.dip2px(10), AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));

                    // setContentView runs after show() so the custom view replaces the layout the
                    // AlertDialog installs when it is first shown.
                    dialog.show();
                    dialog.setContentView(view);
                } else {
                    Intent intent = new Intent();
                    // The field text is returned as typed, without trimming.
                    intent.putExtra(SEND_MSG, et_sign.getText().toString());
                    setResult(SIGN_RESULT, intent);
                    finish();
                }
            }
        });
    }
}
