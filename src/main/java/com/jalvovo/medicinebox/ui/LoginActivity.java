/*
 * Handles sign-in: btnLogin checks that both fields are filled, login sends the credentials plus a
 * device key to the loginSysUser web service on a worker thread, and mHandler turns the posted
 * return code into an error message or a successful login. On success the returned user id is
 * stored with the entered account and password, an action.login broadcast is sent and the screen
 * closes.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.Checks;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends BaseActivity {

	/** 中间 */

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;

	/** 左边 */
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	/** 右边 */
	@ViewInject(click = "register", id = R.id.btnRight)
	TextView btnRight;

	@ViewInject(id = R.id.mLoginId)
	EditText mLoginId;

	@ViewInject(id = R.id.mPwd)
	EditText mPwd;

	/** 找回密码 */
	@ViewInject(click = "findPwd", id = R.id.mFindPwd)
	TextView mFindPwd;

	@ViewInject(click = "btnLogin", id = R.id.btnLogin)
	ImageButton btnLogin;

	/**
	 * Captured by btnLogin just before login runs, so login always sends the values checked there.
	 */
	private String loginId;
	private String pwd;

	// 当Activity被创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mTitle.setText("登录");
		btnRight.setText("注册");
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
	}

	/**
	 * 登录
	 * 
	 * @param v
	 */
	public void btnLogin(View v) {
		loginId = mLoginId.getText().toString();
		pwd = mPwd.getText().toString();

		// The account is checked before the password, so with both empty only the account error
		// appears.
		if (loginId != null && !loginId.equals("")) {
			if (pwd != null && !pwd.equals("")) {
				login();
			} else {
				showErrorMessage("您还未输入密码");
			}
		} else {
			showErrorMessage("您还未输入登录帐号");
		}
	}

	private void login() {
		if (isNetwork(this)) {
			showLoading("正在登录");

			// 创建 Map 对象
			final Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("loginId", loginId);
			mMap.put("password", pwd);
			// userType is always sent as "1", and udid carries a device key from
			// Checks.getSoleKnow.
			mMap.put("userType", "1");
			mMap.put("udid",new Checks().getSoleKnow(this));

			// The blocking service call runs off the main thread; the result reaches the UI only
			// through mHandler.
			new Thread() {
				public void run() {
					String returnCode = getService("loginSysUser", mMap,
							"http://webservice.app.example/",
							"http://api.app.example/MedicineBoxWebService_V1.0/userInfoService");
					Message msg = new Message();
					if (returnCode != null) {

						// Known error strings map to their RETURNCODE values, a null return
						// becomes NULL, and any other string is taken as the user id.
						if (returnCode.equals(return500)) {// 尚未注册
							msg.what = RETURNCODE500;
						} else if (returnCode.equals(return501)) {// 登录失败
							msg.what = RETURNCODE501;
						} else if (returnCode.equals(return503)) {// 帐号或密码错误
							msg.what = RETURNCODE503;
						} else if (returnCode.equals(return505)) {// 账号审核中
							msg.what = RETURNCODE505;
						} else {
							msg.what = SUCCESS;
							msg.obj = returnCode;
						}
					} else {
						msg.what = NULL;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The loading dialog shown by login is dismissed first for every result.
			hiddenLoading();
			switch (msg.what) {

			case NULL:// 服务器异常
				showErrorMessage("服务器异常，请稍后再试.");
				break;

			case RETURNCODE500:// 尚未注册
				showErrorMessage("该用户尚未注册");
				break;
			case RETURNCODE501:// 登录失败
				showErrorMessage("登录失败");
				break;
			case RETURNCODE503:// 帐号或密码错误
				showErrorMessage("帐号或密码错误");
				break;

			case RETURNCODE505:// 账号审核中
				showErrorMessage("账号审核中");
				break;

			case SUCCESS:// 登录成功
				// On success, obj holds the user id returned by the service.
				String userid = msg.obj.toString();
				SharedPreferencesHelp.saveUserId(LoginActivity.this, userid,
						mLoginId.getText().toString(), mPwd.getText().toString());
				ToastUtil.show(LoginActivity.this, "恭喜您登录U药箱成功");
				Intent intent = new Intent();
				// The action.login broadcast goes to any receiver registered for that action.
				intent.setAction("action.login");
				sendBroadcast(intent);
				finish();
				break;

			}
		}

	};

	/**
	 * 注册
	 * 
	 * @param v
	 */
	public void register(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		// The login screen closes here, so back from registration does not return to it.
		finish();
	}
	
	/**
	 * 找回密码
	 * 
	 * @param v
	 */
	public void findPwd(View v) {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

}
