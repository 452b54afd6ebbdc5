/*
 * Collects the old password, the new password and its repeat from three fields, and checks them on
 * the device first. Only when every check passes does it send an update request on a background
 * thread. That thread turns the service's return string into a message code and posts it to
 * mHandler. mHandler runs on the main thread, shows a toast or an error, and closes the screen on
 * success. ViewInject binds the fields, and its click attributes route the back and done buttons
 * to back and updatePwd.
 */
package com.jalvovo.medicinebox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;
import com.jalvovo.medicinebox.util.ToastUtil;
import com.jalvovo.medicinebox.util.URLs;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UpdatePasswordActivity extends BaseActivity {

	@ViewInject(id=R.id.mOldPwd)
	EditText mOldPwd;
	@ViewInject(id=R.id.mNewPwd)
	EditText mNewPwd;
	@ViewInject(id=R.id.mAgainPwd)
	EditText mAgainPwd;
	
	private String oldPwd;
	private String newPwd;
	private String againPwd;
	
	@ViewInject(id=R.id.mTitle)
	TextView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_layout);
		mTitle.setText("修改密码");
	}
	
	@ViewInject(id=R.id.btnBack,click="back")
	ImageButton btnBack;
	@ViewInject(id=R.id.btnDone,click="updatePwd")
	ImageButton btnDone;
	public void updatePwd(View v){
		oldPwd = mOldPwd.getText().toString();
		newPwd = mNewPwd.getText().toString();
		againPwd = mAgainPwd.getText().toString();
		// The checks run in order, so only the first failing rule is shown. For example, an empty
		// old password together with a three-character new one reports only the missing old
		// password.
		if(oldPwd==null || oldPwd.equals("")){
			showErrorMessage("您还未输入旧的密码");
		}else if(newPwd==null || newPwd.equals("")){
			showErrorMessage("您还未输入新的密码");
		}else if(againPwd==null || againPwd.equals("")){
			showErrorMessage("请您再次输入密码");
		}else if(newPwd.length()<6||newPwd.length()>16){
			showErrorMessage("密码长度为6-16位");
		}else if(againPwd.length()<6||againPwd.length()>16){
			showErrorMessage("密码长度为6-16位");
		}else if(!newPwd.equals(againPwd)){
			showErrorMessage("两次输入密码不相同");
		}else if(oldPwd.equals(newPwd)){
			showErrorMessage("新密码不能和旧密码相同");
		}else{
			//DO UPDATE
			
			final Map<String,String> mMap = new HashMap<String, String>();
			// This is null when no user id was ever saved, and it goes into the request map as
			// null.
			String userid = SharedPreferencesHelp.getUserId(UpdatePasswordActivity.this);
			mMap.put("userId", userid);
			mMap.put("oldPassword", oldPwd);
			mMap.put("password", newPwd);
			// The service call blocks, so it runs off the main thread. Views may only be touched
			// on the main thread, which is why the result goes back through mHandler rather than
			// being shown here.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String mReturnCode  = getService(URLs.updatePassword, mMap,URLs.SERVICE_NS,URLs.USER);
					Message msg = new Message();
					if(mReturnCode!=null){
						if(mReturnCode.equals(return200)){
							msg.what = SUCCESS;
						}else if(mReturnCode.equals(return501)){
							msg.what = RETURNCODE501;
						}else if(mReturnCode.equals(return505)){
							msg.what = RETURNCODE505;
						}else{
							msg.what = RETURNCODE501;
						}
					}else{
						// A null result means the call failed or the service sent no response
						// body.
						msg.what = NULL;
					}
					mHandler.sendMessage(msg);
				}
			}).start();			 
		}
	}
	public void back(View v){
		this.finish();
	}

	/**
	 * This Handler is created during construction on the main thread, so handleMessage runs there.
	 * Message codes without a case are ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case SUCCESS:
					ToastUtil.show(UpdatePasswordActivity.this, "修改密码成功");
					finish();
					break;
				case NULL:
					showErrorMessage("服务器异常,请稍候再试");
					break;
				case RETURNCODE501:
					showErrorMessage("修改失败");
					break;	
				case RETURNCODE505:
					showErrorMessage("密码错误");
					break;	
			}
		};
	};
}
