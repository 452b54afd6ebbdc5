/*
 * Registers a new user by phone number with an SMS code. getMessageCode and register check the
 * input and call getService on a worker thread. They turn the reply into a message code and post
 * it to mMessageCodeHandler or regHandler, which hide the loading view and react on the main
 * thread. A sent code starts TimeCount, a countdown that keeps the resend controls disabled. A
 * successful registration stores the phone number, password and returned user id, broadcasts
 * "action.login" (which MineActivity listens for) and finishes.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.Checks;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends BaseActivity {

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.mLoginId)
	EditText mLoginId;
	@ViewInject(id = R.id.mMessageCode)
	EditText mMessageCode;
	@ViewInject(id = R.id.mMessageNumber)
	TextView mMessageNumber;
	@ViewInject(id = R.id.mNewPwd)
	EditText mNewPwd;
	@ViewInject(id = R.id.btnBack, click = "back")
	ImageButton btnBack;
	@ViewInject(id = R.id.btnReg, click = "register")
	ImageButton btnReg;
	@ViewInject(id = R.id.mBtnGetMessageCode, click = "getMessageCode")
	RelativeLayout mBtnGetMessageCode;
	@ViewInject(id = R.id.mUserService, click = "servicrs")
	TextView mUserService;

	/**
	 * Built once in onCreate and restarted on each successfully sent code.
	 */
	private TimeCount mTimeCount;
	private String phoneNumber;
	private String code;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		mTitle.setText("注册");
		// Runs 60000 ms in 1000 ms ticks. Constructing it already disables mMessageNumber, before
		// any code is requested.
		mTimeCount = new TimeCount(60000, 1000);
	}

	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔;
			// Runs in the constructor, so the label is disabled as soon as onCreate builds the
			// timer.
			mMessageNumber.setClickable(false);// 显示验证按钮，不可点击；
			mMessageNumber.setEnabled(false);
		}

		@Override
		public void onFinish() {// 重写计时完时触发的方法。
			// Only the end of the countdown turns mBtnGetMessageCode back on and changes the label
			// to the resend text.
			mMessageNumber.setClickable(true);// 显示验证按钮，并且可以点击；
			mMessageNumber.setEnabled(true);
			mBtnGetMessageCode.setEnabled(true);
			mMessageNumber.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 重写计时过程中触发的方法。
			mMessageNumber.setClickable(false);
			mMessageNumber.setEnabled(false);
			mBtnGetMessageCode.setEnabled(false);// the label is not the click target
			// Integer division truncates, so 45500 ms left shows 45.
			mMessageNumber.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	private Handler mMessageCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, failures included, first ends the loading display that getMessageCode
			// started.
			hiddenLoading();
			switch (msg.what) {
			case NULL:
				showErrorMessage("服务器异常,请稍候再试");
				break;
			case RETURNCODE501:
				showErrorMessage("验证码发送失败");
				break;
			case RETURNCODE505:
				showErrorMessage("该用户已经注册");
				break;
			case SUCCESS:
				ToastUtil.show(RegisterActivity.this, "验证码已发送到您手机，请注意查收");
				// The countdown starts only after the server confirms the send. A failed send
				// leaves the button usable.
				mTimeCount.start();
				break;
			default:
				break;
			}
		}
	};

	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends the loading display from register, whatever the outcome.
			hiddenLoading();
			switch (msg.what) {
			case NULL:
				showErrorMessage("服务器异常,请稍候再试");
				break;
			case RETURNCODE500:
				showErrorMessage("您输入的验证码有误");
				break;
			case RETURNCODE501:
				showErrorMessage("注册失败");
				break;
			case RETURNCODE502:
				showErrorMessage("验证码超时,请重新获取验证码");
				break;
			case SUCCESS:
				// On success the reply string is taken as the new user id.
				String userid =msg.obj.toString();
				// Reads the fields again now instead of using the values register checked, so
				// edits made while waiting are what get saved.
				SharedPreferencesHelp.save(RegisterActivity.this, mLoginId
						.getText().toString(), mNewPwd.getText().toString(),userid);
				Intent intent = new Intent();
				intent.setAction("action.login");
				// Lets listeners such as MineActivity switch to the logged-in view.
				sendBroadcast(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取手机验证码
	 * 
	 * @param v
	 */
	public void getMessageCode(View v) {
		phoneNumber = mLoginId.getText().toString();
		Checks mChecks = new Checks();

		// Empty input is rejected before the format check, so Checks never sees an empty number.
		if (phoneNumber == null || phoneNumber.equals("")) {
			showErrorMessage("您还未输入手机号码");
		} else if (!mChecks.isPhoneNumber(phoneNumber)) {
			showErrorMessage("您输入的手机号码有误");
		} else {
			final Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("mobile", phoneNumber);
			mMap.put("msgType", "8"); // 8是注册.
			mMap.put("userType", "1");

			// Without a network nothing is sent and no loading view appears.
			if (isNetwork(this)) {
				showLoading("验证码发送中");

				new Thread() {
					public void run() {
						String mReturnCode = getService("getMsgCode", mMap,

						"http://webService.medicinebox.example/",
								"http://www.api-host.example/MedicineBoxWebService_V1.0/userInfoService");
						Message msg = new Message();
						if (mReturnCode != null) {
							if (mReturnCode.equals(return200)) {
								msg.what = SUCCESS;
							} else if (mReturnCode.equals(return501)) {
								msg.what = RETURNCODE501;
							} else if (mReturnCode.equals(return505)) {
								msg.what = RETURNCODE505;
							} else {
								msg.what = RETURNCODE501;
							}
						} else {
							msg.what = NULL;
						}
						mMessageCodeHandler.sendMessage(msg);
					};
				}.start();
			}
		}
	}

	/**
	 * Checks in this order: phone empty, phone format, code empty, password empty, password length
	 * 6 to 16 inclusive. A 5-character password stops at the last check, and 16 characters passes.
	 */
	public void register(View v) {
		phoneNumber = mLoginId.getText().toString();
		code = mMessageCode.getText().toString();
		pwd = mNewPwd.getText().toString();
		Checks mChecks = new Checks();

		if (phoneNumber == null || phoneNumber.equals("")) {
			showErrorMessage("您还未输入手机号码");
		} else if (!mChecks.isPhoneNumber(phoneNumber)) {
			showErrorMessage("您输入的手机号码有误");
		} else if (code == null || code.equals("")) {
			showErrorMessage("您还未输入验证码");
		} else if (pwd == null || pwd.equals("")) {
			showErrorMessage("您还未输入密码");
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			showErrorMessage("密码的长度为6-16位");
		} else {
			if (isNetwork(this)) {
				showLoading("提交数据中，请稍候");
				final Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("loginId", phoneNumber);
				mMap.put("userType", "1");
				mMap.put("password", pwd);
				mMap.put("msgCode", code);

				new Thread() {
					public void run() {
						String regReturnCode = getService("regUser", mMap,

						"http://webService.medicinebox.example/",
								"http://www.api-host.example/MedicineBoxWebService_V1.0/userInfoService");
						Message msg = new Message();
						if (regReturnCode != null) {
							if (regReturnCode.equals(return500)) {
								msg.what = RETURNCODE500;
							} else if (regReturnCode.equals(return501)) {
								msg.what = RETURNCODE501;
							} else if (regReturnCode.equals(return502)) {
								msg.what = RETURNCODE502;
							} else {
								msg.obj = regReturnCode;
								msg.what = SUCCESS;
							}
						} else {
							msg.what = NULL;
						}
						regHandler.sendMessage(msg);
					};
				}.start();
			}
		}
	}

	public void servicrs(View v) {
		// Opens the terms screen with its own Intent and leaves the registration form as it is.
		Intent intent = new Intent(this, UserServicesActivity.class);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
