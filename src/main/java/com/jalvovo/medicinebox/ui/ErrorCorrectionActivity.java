/*
 * Lets the user report wrong data for a drug. onCreate reads drugId, the name and the company from
 * the intent and shows the latter two. getError validates the text and sends it, with drugId and
 * the optional contact, to the insertDrugError service on a background thread. mErrorHandler then
 * turns the resulting code into either a toast and close or an error message.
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
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description 点击填写纠错按钮，跳转到此页面
 */
public class ErrorCorrectionActivity extends BaseActivity {

	@ViewInject(id = R.id.btnRight)
	TextView btnRight;
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.mName)
	TextView mName;
	@ViewInject(id = R.id.mContact)
	EditText mContact;
	@ViewInject(id = R.id.mErrorInfo)
	EditText mErrorInfo;
	@ViewInject(id = R.id.mDrugArea)
	TextView mDrugArea;
	@ViewInject(click = "getError", id = R.id.mBtnDone)
	TextView mBtnDone;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	private String drugId;
	private String mDrugName;
	private String commonName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_correction_lauout);

		mTitle.setText("填写纠错");
		
		// All three extras are required, because toString is called on each one.
		drugId = getIntent().getSerializableExtra("drugId").toString();
		mDrugName = getIntent().getSerializableExtra("mDrugName").toString();
		commonName = getIntent().getSerializableExtra("commonName").toString();
		mName.setText(mDrugName);
		mDrugArea.setText(commonName);
	}

	/**
	 * @Description 提交错误信息
	 */
	public void getError(View v) {
		String error = mErrorInfo.getText().toString();
		// Only empty input is rejected; text made only of spaces is still submitted.
		if (error == null || "".equals(error)) {
			showErrorMessage("您还未输入药品具体错误信息");
		} else {
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("wrong", error);
			mMap.put("drugId", drugId);
			// The contact field may be empty and is sent as is.
			mMap.put("mobile", mContact.getText().toString());

			// 判断是否断网
			if (isNetwork(this)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String returnCode = getService("insertDrugError",
								mMap,
								"http://webService.medicinebox.com/",
								"http://api.medbox.example/MedicineBoxWebService_V1.0/drugService");
						Message msg = new Message();
						if (returnCode != null) {
							// Only an exact return200 counts as success. Unrecognized codes fall
							// to RETURNCODE500, which shows the same failure text.
							if (returnCode.equals(return200)) {
								msg.what = SUCCESS;
							} else if (returnCode.equals(return500)) {
								msg.what = RETURNCODE500;
							} else if (returnCode.equals(return501)) {
								msg.what = RETURNCODE501;
							} else if (returnCode.equals(return502)) {
								msg.what = RETURNCODE502;
							} else {
								msg.what = RETURNCODE500;
							}
						} else {
							msg.what = NULL;
						}
						// Delivered on the main thread, where toasts and finish are allowed.
						mErrorHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}
	
	private Handler mErrorHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case SUCCESS:
				ToastUtil.show(ErrorCorrectionActivity.this, "药品具体错误信息提交成功");
				// The screen closes only on success, so after any error the user can edit the text
				// and retry.
				finish();
				break;
			case NULL:
				showErrorMessage("连接服务器异常");
				break;
			case RETURNCODE500:
				showErrorMessage("提交信息失败");
				break;
			case RETURNCODE501:
				showErrorMessage("服务器异常，请重试");
				break;
			case RETURNCODE502:
				showErrorMessage("提交信息失败");
				break;
			}
		}
	};
	
	public void back(View v) {
		finish();
	}
}
