/*
 * Drives the user settings screen, where each row opens another screen, checks for updates, starts
 * a phone-verified change of account and password, or logs out. Every row's tap goes through the
 * single onClick switch. Changing the account and password takes two requests: changePassword
 * opens the code dialog and asks for a code, a successful send starts TimeCount, and a successful
 * check closes the dialog and opens the next screen. TimeCount, the dialog's code button and
 * btn_clickable are shared state, so a newly opened dialog only requests a code on its own when no
 * countdown is running. Logout resets the first-run flags and then asks for confirmation before
 * clearing stored data.
 */
package cn.zalvoria.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.AppManager;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.login.LoginActivity;
import cn.zalvoria.ui.req.PublicReq;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称：设置类
 */
public class USettingActivity extends BaseActivity implements View.OnClickListener, IDialogProtocol{

    /**
     * Id given to the custom dialog builder so onNegativeBtnClick can tell the logout confirmation
     * apart from any other dialog.
     */
    private static final int DIALOG_EXIT_USER = 200001;

    private LinearLayout lay_calendar;
    private LinearLayout lay_profile; //个人信息
    private LinearLayout lay_password; //更改密码
    private LinearLayout lay_logout; //注销
    private LinearLayout lay_update; //检测更新
    private LinearLayout lay_share; //分享应用
    private RelativeLayout lay_feedback; //反馈
    private ImageButton mBack; // 返回
    private TextView tv_account;
    private TextView tv_tag; //更新状态标签
    private TextView tv_version; //当前应用版本
    private LinearLayout lay_account_password; //更改账号密码
    /**
     * Code button of the current verification dialog. It is reassigned each time the dialog is
     * built, and TimeCount updates whichever button is current.
     */
    private Button mBtnVerifyCode;
    /**
     * Kept as a field so that both the cancel button and a successful code check can close it.
     */
    private AlertDialog verify_dialog; //验证码输入框
    /**
     * Cached user read in onCreate. Its id, access token and account fill every request and the
     * dialog texts, so it must not be null when any of them run.
     */
    private Expert expert;
    /**
     * New countdown created after each successful code send.
     */
    private TimeCount mTime;

    /**
     * Cleared on every tick of TimeCount and set again in onFinish. changePassword reads it to
     * decide whether to request a code by itself.
     */
    private boolean btn_clickable = true; //验证码按钮是否可点击

    public static Intent newIntent() {
        Intent intent = new Intent(GlobalContext.getInstance(), USettingActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        expert = WCache.getCacheExpert();
        initView();
    }

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.btn_back);
        lay_calendar = (LinearLayout) findViewById(R.id.lay_calendar);
        lay_profile = (LinearLayout) findViewById(R.id.lay_profile);
        lay_password = (LinearLayout) findViewById(R.id.lay_password);
        lay_logout = (LinearLayout) findViewById(R.id.lay_logout);
        lay_update = (LinearLayout) findViewById(R.id.lay_update);
        lay_share = (LinearLayout) findViewById(R.id.lay_share);
        tv_version = (TextView) findViewById(R.id.tv_version);
        lay_feedback = (RelativeLayout) findViewById(R.id.lay_feedback);
        lay_account_password = (LinearLayout) findViewById(R.id.lay_account_password);
        tv_tag = (TextView) findViewById(R.id.tv_tag);

        // Start-up check that only relabels and recolors tv_tag. A tap on lay_update registers
        // again with a listener that shows a dialog instead.
        PgyUpdateManager.register(this, "YOUR_PGYER_APP_ID", new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(String s) {
                tv_tag.setText("更新新版本");
                tv_tag.setBackgroundColor(Color.rgb(249, 100, 104));
            }

            @Override
            public void onNoUpdateAvailable() {
                tv_tag.setText("最新版本");
                tv_tag.setBackgroundColor(Color.rgb(212, 219, 220));
            }
        });

        //以下是当前应用版本
        String version_number = "";
        // Reads the installed version name for the label. A versionName of 2.1 shows as V2.1, a
        // null one shows as Vnull, and a failed lookup leaves the empty string, which shows as
        // just V.
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if(pi.versionName == null){
                version_number = "null";
            }
            else{
                version_number = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_version.setText(String.format("V%s", version_number));

        // The activity handles clicks for every row. The about row is looked up inline because no
        // field holds it.
        mBack.setOnClickListener(this);
        lay_calendar.setOnClickListener(this);
        lay_profile.setOnClickListener(this);
        lay_password.setOnClickListener(this);
        lay_logout.setOnClickListener(this);
        lay_update.setOnClickListener(this);
        lay_account_password.setOnClickListener(this);
        lay_feedback.setOnClickListener(this);
        lay_share.setOnClickListener(this);
        findViewById(R.id.lay_about).setOnClickListener(this);
    }

    /**
    更改账号密码
     */
    private void changePassword(){
        // Inflated fresh on each call, so every dialog gets its own input field and code button.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_binding, null);
        verify_dialog = new AlertDialog.Builder(this).create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog.
        verify_dialog.setView(view, 0, 0, 0, 0);
        verify_dialog.show();

        TextView phone_num = (TextView)view.findViewById(R.id.phone_num);
        phone_num.setText("已发送至手机号" + expert.getExpert_account());
        final EditText et_num = (EditText)view.findViewById(R.id.et_num);

        // Requests a code at once only when no countdown is running. During a countdown the dialog
        // opens without sending a new code.
        if (btn_clickable) {
            getVerifyCode();
        }

        // A tap requests another code. While a countdown runs, TimeCount keeps the button
        // unclickable.
        mBtnVerifyCode = (Button) view.findViewById(R.id.get_vercode);
        mBtnVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getVerifyCode();

            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify_dialog.cancel();
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is rejected locally, and any other text goes to the server, which
                // decides whether the code matches.
                if (StringUtil.isNotBlank(et_num.getText().toString())) {

                    checkVerifyCode(et_num.getText().toString());
                }
                else{
                    ToastUtil.showError("请输入验证码");
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Sends the user id, access token and account. The dialog tells the user the code went to
        // the account shown.
        Map<String,String> params = new HashMap<String, String>();
        params.put("expert_id",expert.getId().toString());
        params.put("access_token",expert.getAccess_token());
        params.put("expert_account",expert.getExpert_account());

        PublicReq.request("https://api.sample.example/v1/b/expert/send-verification-code", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that does not parse gives null and is ignored with no message. Only a
                // parsed success starts the 60-second countdown.
                RespData respData = GsonHelper.parseObject(response,RespData.class);
                if (respData!=null) {
                    if (respData.isSuccess()) {
                        setDownTimerStart();

                    } else {
                        ToastUtil.showError(respData.getMsg());

                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure the countdown never starts, so the code button stays
                // usable for another try.
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }

    /**
     * 验证验证码是否正确
     * @param code
     */
    private void checkVerifyCode(String code){
        // Sends the same id and token as the send request plus the typed code. The account is not
        // included here.
        Map<String,String> params = new HashMap<String, String>();
        params.put("expert_id",expert.getId().toString());
        params.put("access_token",expert.getAccess_token());
        params.put("verification_code",code);

        PublicReq.request("https://api.sample.example/v1/b/expert/check-verification-code", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RespData respData = GsonHelper.parseObject(response,RespData.class);
                if (respData!=null) {
                    // The dialog is closed before the account and password screen opens, so it is
                    // gone when the user comes back.
                    if (respData.isSuccess()) {
                        verify_dialog.cancel();
                        //填写新账号密码的页面
                        startActivity(UpdateAccountPassActivity.newIntent());

                    } else {
                        // Every non-success answer shows this same wrong-code message, whatever
                        // text the server returned.
                        ToastUtil.showError("验证码错误,请重新输入");

                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        }, params);

    }

    /**
     * 设置计时器
     */
    private void setDownTimerStart() {
        // 60000 ms in all with a 1000 ms tick. A tick with 59000 ms left shows (59), and onFinish
        // re-enables the button when time runs out.
        mTime = new TimeCount(60000, 1000);
        mTime.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back starts MainActivity with the argument "3" and finishes this screen, rather
                // than only popping the stack.
                startActivity(MainActivity.newIntent("3"));
                finish();
                break;
            case R.id.lay_password://更改密码
                startActivity(UpdatePassActivity.newIntent());
                break;
            case R.id.lay_share://分享应用
                startActivity(ShareAppActivity.newIntent());
                break;
            case R.id.lay_calendar:
                startActivity(OrderSetUpActivity.newIntent());
                break;
            case R.id.lay_profile://个人信息
                startActivity(UProfileActivity.newIntent());
                break;
            case R.id.lay_account_password: //更改账号密码
                changePassword();
                break;
            case R.id.lay_update: //检测更新
                // Manual check. This listener shows a dialog with the version and release notes,
                // or a toast when the app is already current.
                PgyUpdateManager.register(this,
                        "YOUR_PGYER_APP_ID",
                        new UpdateManagerListener() {

                            @Override
                            public void onUpdateAvailable(String result) {

                                // 将新版本信息封装到AppBean中
                                final AppBean appBean = getAppBeanFromString(result);

                                View view = LayoutInflater.from(USettingActivity.this).inflate(R.layout.umeng_update_dialog, null);
                                TextView textView = (TextView) view.findViewById(R.id.umeng_update_content);
                                textView.setText(String.format("版本号：%s\n本次更新内容：\n%s",appBean.getVersionName(),appBean.getReleaseNote()));
                                final AlertDialog dialog = new AlertDialog.Builder(USettingActivity.this).create();
                                // Not cancelable, so the back key and outside taps do not close it
                                // and only its two buttons do.
                                dialog.setCancelable(false);
                                view.findViewById(R.id.umeng_update_id_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                view.findViewById(R.id.umeng_update_id_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts the download from the bean's URL and then closes
                                        // the dialog.
                                        startDownloadTask(USettingActivity.this, appBean.getDownloadURL());
                                        dialog.dismiss();
                                    }
                                });
                                // The custom view is set after show(), because an AlertDialog
                                // installs its own layout when first shown and would replace a
                                // view set earlier.
                                dialog.show();
                                dialog.setContentView(view);

                            }

                            @Override
                            public void onNoUpdateAvailable() {
                                ToastUtil.showMes("已经是最新版本了~~");
                            }
                        });
                break;
            case R.id.lay_about://关于软件
                startActivity(AboutActivity.newIntent());
                break;
            case R.id.lay_logout: //注销
                // Sets the guide and tutorial flags back to true both in the firstLogin
                // preferences and in the in-memory copies held by GlobalContext, so the two agree.
                SharedPreferences mPref = getSharedPreferences("firstLogin", MODE_PRIVATE);
                SharedPreferences.Editor edit = mPref.edit();
                edit.putBoolean(GlobalContext.IS_FRIST,true);//预览引导页
                edit.putBoolean(GlobalContext.IS_TEACH,true);//教程界面
                edit.putBoolean(GlobalContext.IS_TEACH_LEFT,true);//左侧菜单教程
                edit.putBoolean(GlobalContext.IS_FRIST_ADD,true);//个人信息添加教程页
                // apply() saves in the background, so the GlobalContext setters below are what
                // take effect straight away.
                edit.apply();
                GlobalContext.setFirst(true);
                GlobalContext.setTeach(true);
                GlobalContext.setTeachleft(true);
                GlobalContext.setFirstAdd(true);

                // Only shows the confirmation dialog. The actual logout runs in
                // onNegativeBtnClick.
                exit();
                break;
        }
    }

    /**
     退出当前账号
     */
    private void exit(){
        // The no label goes in the positive slot and the yes label in the negative slot, so
        // confirming arrives through onNegativeBtnClick.
        CustomDialog.Builder builder = createDialogBuilder(this, getString(R.string.button_text_tips),
                String.format("退出当前帐号(%s)", expert.getExpert_account()),getString(R.string.button_text_no),getString(R.string.button_text_yes));
        builder.create(DIALOG_EXIT_USER).show();
    }

    @Override
    public CustomDialog.Builder createDialogBuilder(Context context, String title, String message, String positiveBtnName,
                                                    String negativeBtnName) {
        // Routes both button callbacks back to this activity through the dialog protocol.
        return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName, this);
    }

    /**
     * In the logout dialog this button carries the declining label, so nothing is done here.
     */
    @Override
    public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {

    }

    @Override
    public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
        // Clears stored data through SPUtils, closes every activity that AppManager tracks, and
        // then opens the login screen.
        switch (id) {
            case DIALOG_EXIT_USER://注销
                SPUtils.clear();

                AppManager.getAppManager().finishAllActivity();
                startActivity(LoginActivity.newIntent());
                break;
        }
    }

    /**
     * Drives the code button's countdown. While it runs the button shows the seconds left and
     * cannot be clicked. When it ends the label, background and btn_clickable are restored.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mBtnVerifyCode.setText(R.string.reset_verify_code);
            mBtnVerifyCode.setBackgroundResource(R.drawable.verify_normal);
            mBtnVerifyCode.setClickable(true);
            btn_clickable = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mBtnVerifyCode.setBackgroundResource(R.drawable.verify_press);
            mBtnVerifyCode.setClickable(false);
            String tip = getString(R.string.reset_verify_code);
            // Integer division drops the remainder, so 59400 ms left shows (59) in front of the
            // label.
            mBtnVerifyCode.setText("(" + millisUntilFinished / 1000 + ")" + tip);
            btn_clickable = false;
        }

    }
}
