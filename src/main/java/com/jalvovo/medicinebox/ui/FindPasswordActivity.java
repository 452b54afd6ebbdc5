/*
 * Password recovery screen: the user enters a phone number, requests an SMS code, then submits the
 * number, code and a new password. Each button handler validates input on the UI thread and calls
 * the web service on a new worker thread. The worker turns the returned status string into a
 * Message.what code and sends it to a Handler, which hides the loading dialog and shows the
 * outcome. A confirmed code request starts the shared 60-second TimeCount, which locks the request
 * button until it ends, and a successful reset closes the screen.
 */
package com.jalvovo.medicinebox.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.Checks;
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

// 找回密码，输入手机号码、验证码和新密码的activity
public class FindPasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.mTitle)
	TextView mTitle ;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;
	@ViewInject(id = R.id.mLoginId)
	EditText mLoginId ;
	@ViewInject(click = "getMessageCode", id = R.id.mBtnGetMessageCode)
	RelativeLayout mBtnGetMessageCode ;
	@ViewInject(id = R.id.mMessageCode)
	EditText mMessageCode ;// 输入验证码
	@ViewInject(click = "findPwd", id = R.id.btnDone)
	ImageButton btnDone ;
	@ViewInject(id=R.id.mNewPwd)
	EditText mNewPwd ;// 输入新密码
	@ViewInject(id=R.id.mMessageNumber)
	TextView mMessageNumber;
	
    /**
     * These three are refilled from the input fields on every button press, so they only hold the
     * values of the latest attempt.
     */
    private String phoneNumber ; // 输入的手机号码
    private String code ; // 输入的验证码
    private String pwd ; // 新密码
    private TimeCount mTimeCount ;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_layout);
		mTitle.setText("找回密码");
		// Built once and reused by every successful code request (60 000 ms total, one tick each
		// 1000 ms); constructing it already disables the countdown label.
		mTimeCount = new TimeCount(60000, 1000);
	}
	
	/**
	 * Validation stops at the first failure: an empty number, then a bad format according to
	 * Checks.isPhoneNumber. When isNetwork returns false, no request starts and no loading dialog
	 * appears.
	 */
	public void getMessageCode(View v){
		phoneNumber = mLoginId.getText().toString() ;
		final Checks mChecks = new Checks();
		if(null != phoneNumber && !phoneNumber.equals("")){
			if(mChecks.isPhoneNumber(phoneNumber)){
				final Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("mobile", phoneNumber);
				// msgType and userType are always sent with these fixed values; only the mobile
				// number varies.
				mMap.put("msgType", "9");
				mMap.put("userType", "1");
				if(this.isNetwork(this)){
					showLoading("验证码发送中");
					new Thread(){
						public void run() {
							// Runs off the UI thread because the service call blocks; its result
							// reaches the views only through mMessageCodeHandler.
							String mReturnCode = getService("getMsgCode", mMap, "http://webservice.server.example/", "http://www.server.example/WebService_V1.0/userInfoService");
							Message msg = new Message();
							// Any status other than the four listed falls back to RETURNCODE501,
							// so the user sees the send-failed message; a null result, meaning no
							// answer, becomes NULL.
							if(null != mReturnCode){
								if(mReturnCode.equals(return200)){
									msg.what = SUCCESS ;
								}else if(mReturnCode.equals(return501)){
									msg.what = RETURNCODE501 ; // 发送失败
								}else if(mReturnCode.equals(return505)){
									msg.what = RETURNCODE505 ; // 该用户已经注册
								}else if(mReturnCode.equals(return503)){
									msg.what = RETURNCODE503 ; // 没有该用户
								}else{
									msg.what = RETURNCODE501 ;
								}
							}else{
								msg.what = NULL ;
							}
							mMessageCodeHandler.sendMessage(msg);
						};
					}.start();
				}
				
			}else{
				this.showErrorMessage("您输入的手机号码有误");
			}
		}else{
			this.showErrorMessage("您还未输入手机号码");
		}
	}
	
	/**
	 * Checks run in this order and stop at the first failure: number present, number format, code
	 * present, password present, then length 6 to 16 inclusive. For example, a 5- or 17-character
	 * password shows the length message and sends nothing.
	 */
	public void findPwd(View v){
		phoneNumber = mLoginId.getText().toString() ;
		code = mMessageCode.getText().toString() ;
		pwd = mNewPwd.getText().toString() ;
		Checks mChecks = new Checks() ;
		if(null != phoneNumber && !phoneNumber.equals("")){
			if(mChecks.isPhoneNumber(phoneNumber)){
				if(null != code && !code.equals("")){
					if(null != pwd && !pwd.equals("")){
						if(pwd.length() >= 6 && pwd.length() <= 16){
							if(this.isNetwork(this)){
								this.showLoading("提交数据中，请稍候");
								final Map<String, String> mMap = new HashMap<String, String>();
								mMap.put("mobile", phoneNumber);
								mMap.put("password", pwd);
								mMap.put("msgCode", code);
								new Thread(){
									public void run() {
										android.os.Looper.prepare();
										String regReturnCode = getService("forgetPassword", mMap, "http://webservice.server.example/", "http://www.server.example/WebService_V1.0/userInfoService");
										Message msg = new Message();
										// Unknown statuses become RETURNCODE501 (reset failed). On
										// success the status string also rides in msg.obj, which
										// findHandler does not read.
										if(null != regReturnCode){
											if(regReturnCode.equals(return500)){
												msg.what = RETURNCODE500 ;
											}else if(regReturnCode.equals(return501)){
												msg.what = RETURNCODE501 ;
											}else if(regReturnCode.equals(return502)){
												msg.what = RETURNCODE502 ;
											}else if(regReturnCode.equals(return200)){
												msg.obj = regReturnCode ;
												msg.what = SUCCESS ;
											}else{
												msg.what = RETURNCODE501 ;
											}
										}else{
											msg.what = NULL ;
										}
										findHandler.sendMessage(msg);
										// Nothing is posted to this looper: quit first, so loop() returns and the thread ends.
										android.os.Looper.myLooper().quit();
										android.os.Looper.loop();
									};
								}.start();
							}
						}else{
							this.showErrorMessage("密码的长度为6-16位");
						}
					}else{
						this.showErrorMessage("您还未输入密码");
					}
				}else{
					this.showErrorMessage("您还未输入验证码");
				}
			}else{
				this.showErrorMessage("您输入的手机号码有误");
			}
		}else{
			this.showErrorMessage("您还未输入手机号码");
		}
	}
	
	/**
	 * A Handler built during activity construction is tied to the main thread, so handleMessage
	 * may touch views. Every outcome first hides the loading dialog that getMessageCode showed.
	 */
	private Handler mMessageCodeHandler = new Handler(){
		public void handleMessage(Message msg) {
			hiddenLoading();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.show(FindPasswordActivity.this, "验证码已发送到您手机，请注意查收");
				// Only a confirmed send starts the countdown, so a failed request leaves the
				// button usable at once.
				mTimeCount.start();
				break;
			case RETURNCODE505:
				showErrorMessage("该用户已经注册");
				break ;
			case RETURNCODE501:
				showErrorMessage("验证码发送失败");
				break ;
			case RETURNCODE503:
				showErrorMessage("没有该用户");
				break ;
			case NULL:
				showErrorMessage("服务器异常,请稍候再试");
				break ;
			}
		};
	};
	
	/**
	 * Delivered on the main thread like mMessageCodeHandler. Only SUCCESS closes the screen; every
	 * error keeps the inputs so the user can correct them and resubmit.
	 */
	private Handler findHandler = new Handler(){
		public void handleMessage(Message msg) {
			hiddenLoading();
			switch (msg.what) {
			case SUCCESS:
				finish();
				ToastUtil.show(FindPasswordActivity.this, "找回密码成功，请重新登录");
				break;
			case NULL:
				showErrorMessage("服务器异常,请稍候再试");
				break ;
			case RETURNCODE500:
				showErrorMessage("您输入的验证码有误");
				break ;
			case RETURNCODE501:
				showErrorMessage("找回密码失败");
				break ;
			case RETURNCODE502:
				showErrorMessage("验证码超时,请重新获取验证码");
				break ;
			}
		};
	};
	
	public void back(View v){
		this.finish();
	}
	
	/**
	 * Locks the code request while it runs: onTick rewrites the label with the whole seconds left,
	 * and onFinish re-enables both the label and the request button and shows the retry text.
	 */
	public class TimeCount extends CountDownTimer {    
        public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);
            mMessageNumber.setClickable(false);
            mMessageNumber.setEnabled(false);
        }     
     
        @Override     
        public void onFinish() {
        	mMessageNumber.setClickable(true);
        	mMessageNumber.setEnabled(true);
        	mBtnGetMessageCode.setEnabled(true);
        	mMessageNumber.setText("重新获取");
        }   
     
        @Override     
        public void onTick(long millisUntilFinished) {
        	mMessageNumber.setClickable(false);
        	mMessageNumber.setEnabled(false);
        	mBtnGetMessageCode.setEnabled(false);// the label is not the click target
        	// Integer division drops the fraction; for example, 59 400 ms left shows 59.
        	mMessageNumber.setText(millisUntilFinished /1000 + "秒后重新获取");
        }  
    }
}
