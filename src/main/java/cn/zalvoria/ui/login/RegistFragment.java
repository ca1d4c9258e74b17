/*
 * Registration screen for an expert account. It collects a phone number, an SMS verification code,
 * a password, an optional six-character invite code and a privacy-clause tick, and talks to three
 * endpoints. Text watchers and the checkbox switch the register button's look and click listener
 * as the fields fill. The verify-code button checks the phone, requests an SMS and, on success,
 * starts a 60-second countdown that locks the button. The register button validates all input,
 * posts the account, stores the returned expert as JSON under "expert_data" and opens
 * BaseInfoActivity. A soft-keyboard listener fades the greeting texts and scrolls the form.
 */
package cn.zalvoria.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.SoftKeyboardStateHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.SlowScrollView;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.SharePersonResp;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.user.BaseInfoActivity;

import java.util.HashMap;
import java.util.Map;

public class RegistFragment extends BaseFragment implements View.OnClickListener {

	private EditText mEtPhone, mEtVerifyCode, mEtPass,et_share;
	private Button mBtnVerifyCode, mBtnPrivacyClause, mBtnRegist;
	private CheckBox ck_checkbox;
	/**
	 * Countdown for the verify-code button, created on each successful SMS request and cancelled
	 * in onDestroy; null until the first request succeeds.
	 */
	private TimeCount mTime;
	private TextView tv_hello, tv_welcome;
	private SlowScrollView scrollview;
	private LinearLayout lay_phone;
	private View view_space;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_regist, container, false);
		initView(contentView);
		return contentView;
	}

	/**
	 * Every view must be bound before any listener is attached, because the watchers read the
	 * other fields and buttons directly.
	 */
	private void initView(View contentView) {

		mEtPhone = (EditText) contentView.findViewById(R.id.et_phone);
		mEtVerifyCode = (EditText) contentView.findViewById(R.id.et_verification);
		mEtPass = (EditText) contentView.findViewById(R.id.et_password);
		ck_checkbox = (CheckBox) contentView.findViewById(R.id.ck_checkbox);
		 et_share = (EditText)contentView.findViewById(R.id.et_share);
		 view_space = contentView.findViewById(R.id.view_space);
		mBtnVerifyCode = (Button) contentView
				.findViewById(R.id.btn_verify_code);
		mBtnPrivacyClause = (Button) contentView.findViewById(R.id.btn_privacy_clause);
		// The verify-code button starts pale and unclickable until the phone field has text.
		mBtnVerifyCode.setBackgroundColor(Color.rgb(222, 245, 247));
		mBtnVerifyCode.setClickable(false);
		mBtnRegist = (Button) contentView.findViewById(R.id.btn_regist);
		tv_hello = (TextView) contentView.findViewById(R.id.tv_hello);
		tv_welcome = (TextView) contentView.findViewById(R.id.tv_welcome);
		lay_phone = (LinearLayout) contentView.findViewById(R.id.lay_phone);
		scrollview = (SlowScrollView) contentView.findViewById(R.id.scrollview);

		mBtnVerifyCode.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so the pale, unclickable state is applied
		// again after the listener is attached.
		mBtnVerifyCode.setBackgroundColor(Color.rgb(222, 245, 247));
		mBtnVerifyCode.setClickable(false);
		mBtnRegist.setOnClickListener(this);
		mBtnPrivacyClause.setOnClickListener(this);
		contentView.findViewById(R.id.btn_back).setOnClickListener(this);

		// The register button's state is kept by its click listener rather than setEnabled: a null
		// listener leaves it clickable, but a tap does nothing.
		mEtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isBlank(s.toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(222, 245, 247));
					mBtnRegist.setOnClickListener(null);
				}
				// Once the phone field has text, the verify-code button is unlocked; this watcher
				// does not lock it again when the text is cleared.
				if (StringUtils.isNotBlank(s.toString())) {
					mBtnVerifyCode.setBackgroundColor(Color.rgb(16, 189, 205));
					mBtnVerifyCode.setClickable(true);
				}
				// Gate shared by all four listeners: box ticked and all three fields non-blank.
				// For example, with the box ticked, code "1234" and password "abcdef", typing "1"
				// into the phone field turns the register button teal and reattaches the listener.
				if (ck_checkbox.isChecked()
						&& StringUtils.isNotBlank(mEtVerifyCode.getText().toString())
						&& StringUtils.isNotBlank(mEtPass.getText().toString())
						&& StringUtils.isNotBlank(mEtPhone.getText().toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(16, 189, 205));
					mBtnRegist.setOnClickListener(RegistFragment.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same gating as the phone watcher, but the verify-code button is left alone.
		mEtVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isBlank(s.toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(222, 245, 247));
					mBtnRegist.setOnClickListener(null);
				}
				if (ck_checkbox.isChecked()
						&& StringUtils.isNotBlank(mEtVerifyCode.getText().toString())
						&& StringUtils.isNotBlank(mEtPass.getText().toString())
						&& StringUtils.isNotBlank(mEtPhone.getText().toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(16, 189, 205));
					mBtnRegist.setOnClickListener(RegistFragment.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same gating for the password field.
		mEtPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isBlank(s.toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(222, 245, 247));
					mBtnRegist.setOnClickListener(null);
				}
				if (ck_checkbox.isChecked()
						&& StringUtils.isNotBlank(mEtVerifyCode.getText().toString())
						&& StringUtils.isNotBlank(mEtPass.getText().toString())
						&& StringUtils.isNotBlank(mEtPhone.getText().toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(16, 189, 205));
					mBtnRegist.setOnClickListener(RegistFragment.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ck_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking the box with any field blank leaves the button as it was; only unticking
				// greys it.
				if (ck_checkbox.isChecked()
						&& StringUtils.isNotBlank(mEtVerifyCode.getText().toString())
						&& StringUtils.isNotBlank(mEtPass.getText().toString())
						&& StringUtils.isNotBlank(mEtPhone.getText().toString())) {
					mBtnRegist.setBackgroundColor(Color.rgb(16, 189, 205));
					mBtnRegist.setOnClickListener(RegistFragment.this);
				} else if (isChecked == false) {
					mBtnRegist.setBackgroundColor(Color.rgb(222, 245, 247));
					mBtnRegist.setOnClickListener(null);
				}
			}
		});
		// Keyboard open and close events are detected from the scroll view's layout.
		SoftKeyboardStateHelper stateHelper = new SoftKeyboardStateHelper(contentView.findViewById(R.id.scrollview));
		
		stateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			
			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				// Any fade still running is stopped, so both texts restart from the new
				// animation's first frame.
				tv_hello.clearAnimation();
				tv_welcome.clearAnimation();
				// One AlphaAnimation instance is shared by both texts so they fade in step;
				// fill-after holds them at alpha 0, but they keep their space in the layout.
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
				alpha.setDuration(500); 
				alpha.setFillAfter(true); 
				
				tv_welcome.setAnimation(alpha);
				tv_hello.setAnimation(alpha);
				// Scrolls so the phone row sits 100 px below the top of the scroll view, over 500
				// ms.
				scrollview.smoothScrollToSlow(0, lay_phone.getTop() - 100, 500); 
				
			}
			
			@Override
			public void onSoftKeyboardClosed() {
				tv_hello.clearAnimation();
				tv_welcome.clearAnimation();
				// Visibility is reset before the fade-in, so the texts show even if something else
				// hid them.
				tv_hello.setVisibility(View.VISIBLE);
				tv_welcome.setVisibility(View.VISIBLE);
				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				alpha.setDuration(500); 
				alpha.setFillAfter(true); 
				tv_welcome.setAnimation(alpha);
				tv_hello.setAnimation(alpha);
				// The spacer is removed when the keyboard closes, and the form scrolls back to the
				// top.
				view_space.setVisibility(View.GONE);
				scrollview.smoothScrollToSlow(0, 0, 500); 
			}
		});
		
		et_share.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// look up the inviter once a full six-character invite code is entered
				if(StringUtil.isNotBlank(s.toString())&&s.toString().length()==6){
					getShareName(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	/**
	 * Looks up the owner of an invite code and only shows the result in a toast. A failed or
	 * unknown code does not block registration, because reg sends the field's text regardless. An
	 * unparsable response just hides the progress indicator.
	 */
	private void getShareName(String inviteCode){
		Map<String, String> params = new HashMap<String, String>();
		params.put("invite_code", inviteCode);
		showProgress();
		PublicReq.request("https://api.service.example/v1/b/expert/check-invite-code",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgress();
						SharePersonResp respData = GsonHelper.parseObject(response,
								SharePersonResp.class);
						if (respData != null) {
							if (respData.isSuccess()) {
								ToastUtil.showMes(String.format("邀请用户:%s", respData.getInviteMan()));
							} else {
								ToastUtil.showMes(respData.getMsg());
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
	private void setDownTimerStart() {

		// Sixty seconds with one tick per second.
		mTime = new TimeCount(60000, 1000);
		mTime.start();
	}

	/**
	 * No request is sent unless checkPhone passes; checkPhone shows its own error toast. The
	 * is_reg flag marks the SMS as being for sign-up.
	 */
	private void getVerifyCode() {
		if (checkPhone()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_account", mEtPhone.getText().toString());
			params.put("is_reg", "1");
			showProgress();
			PublicReq.request("https://api.service.example/v1/b/expert/send-verification-code",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							hideProgress();
							RespData respData = GsonHelper.parseObject(response,
									RespData.class);
							if (respData != null) {
								// Only a successful send locks the button. Code 1007 shows the
								// server's own message, and other failures show the generic
								// network error.
								if (respData.isSuccess()) {
									setDownTimerStart();
								} else if(1007 == respData.getCode()){
									ToastUtil.showError(respData.getMsg());
								} else {
									ToastUtil.showError(R.string.network_error);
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
	}

	/**
	 * Field text is sent as typed; an untouched invite field sends an empty string. The source
	 * value is a fixed constant.
	 */
	private void reg() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("expert_account", mEtPhone.getText().toString());
		params.put("expert_password", mEtPass.getText().toString());
		params.put("verification_code", mEtVerifyCode.getText().toString());
		params.put("invite_code", et_share.getText().toString());
		params.put("source", "20");
		showProgress();
		PublicReq.request("https://api.service.example/v1/b/expert/reg",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgress();
						RespData respData = GsonHelper.parseObject(response,
								RespData.class);
						if (respData != null) {
							if (respData.isSuccess()) {

								// The expert payload is serialized back to JSON and re-parsed,
								// which turns whatever Gson produced for it into a typed Expert
								// before storage.
								Expert expert = GsonHelper.parseObject(
										GsonHelper.toJson(respData.getExpert()),
										Expert.class);
								if (expert != null) {
									SPUtils.put("expert_data",
											GsonHelper.toJson(expert));
									// The expert data is saved before the next activity starts, so
									// BaseInfoActivity can read it.
									startActivity(BaseInfoActivity.newIntent());
								} else {
									ToastUtil.showError(R.string.network_error);
								}
							} else {
								ToastUtil.showError(respData.getMsg());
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
	 * Returns false and shows tip_phone when ComUtils rejects the number.
	 */
	private boolean checkPhone() {
		boolean flag = false;
		String phone = mEtPhone.getText().toString();
		if (ComUtils.isMobileNo(phone)) {
			flag = true;
		} else {
			ToastUtil.showError(R.string.tip_phone);
		}
		return flag;
	}

	/**
	 * Checks run in a fixed order, and only the first failure is toasted. For example, code "123"
	 * (length 3) shows tip_verify_code, and the password is never checked. The code must be
	 * exactly 4 characters and the password at least 6.
	 */
	private boolean checkInput() {
		boolean flag = false;

		if (!checkPhone()) {
			flag = false;
		} else {
			String vcode = mEtVerifyCode.getText().toString();
			String pass = mEtPass.getText().toString();
			if (StringUtils.isBlank(vcode) || vcode.length() != 4) {
				flag = false;
				ToastUtil.showError(R.string.tip_verify_code);
			} else if (StringUtils.isBlank(pass) || pass.length() < 6) {
				flag = false;
				ToastUtil.showError(R.string.tip_pass);
			} else if (!ck_checkbox.isChecked()) {
				flag = false;
				ToastUtil.showError(R.string.tip_privacy_clause);
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// One handler serves all four buttons, routed by view id.
		switch (v.getId()) {
		case R.id.btn_back:
			startActivity(new Intent(getActivity(), FirstActivity.class));
			break;
		case R.id.btn_verify_code:
			getVerifyCode();
			break;
		case R.id.btn_privacy_clause:
			startActivity(Paragraph.newIntent());
			break;
		case R.id.btn_regist:
			// The request is sent only after full validation, so a tap with bad input only shows a
			// toast.
			if (checkInput())
				reg();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the cooldown's ticks would reach a fragment that has left its activity
		if (mTime != null)
			mTime.cancel();
	}

	/**
	 * Inner class, so its callbacks write straight to the fragment's verify-code button.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the countdown ends, the plain reset label, teal colour and clickability come back.
		 */
		@Override
		public void onFinish() {
			mBtnVerifyCode.setText(R.string.reset_verify_code);
			mBtnVerifyCode.setBackgroundColor(Color.rgb(16, 189, 205));
			mBtnVerifyCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is locked again on every tick, so it stays unclickable for the whole
			// minute.
			mBtnVerifyCode.setBackgroundResource(R.drawable.verify_press);
			mBtnVerifyCode.setClickable(false);
			String str = getString(R.string.reset_verify_code);
			// Integer division floors the remaining seconds: 42700 ms left shows "(42)" followed
			// by the reset label.
			mBtnVerifyCode.setText(String.format("(%d)%s", millisUntilFinished / 1000,
					str));
		}

	}

}
