/*
 * Collects free-text feedback and submits it. The right-hand button, relabeled 提交, calls
 * getBackText. It fills mData with a fixed user id and the text, shows a loading dialog and calls
 * insertAdvice on a background thread. mHandler hides the dialog, then either toasts and closes or
 * shows an error.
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
 * @Description 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	@ViewInject(click = "getBackText", id = R.id.btnRight)
	TextView btnRight;
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.mBackText)
	EditText mBackText;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	private String backText;

	/**
	 * Reused across submissions; each tap overwrites the same two keys.
	 */
	private Map<String, String> mData = new HashMap<String, String>();

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Hidden before the switch so the dialog is dismissed whatever code arrives.
			hiddenLoading();
			switch (msg.what) {
			case RETURNCODE200:
				ToastUtil.show(FeedbackActivity.this, "您的意见已提交，感谢的您的意见");
				// Closes only on RETURNCODE200; on failure the screen stays open with the text
				// intact for a retry.
				finish();
				break;
			case RETURNCODE500:
				showErrorMessage("意见提交失败，请重试");
				break;
			case NULL:
				showErrorMessage("服务器异常");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		mTitle.setText("意见反馈");
		btnRight.setText("提交");
	}

	public void back(View v) {
		finish();
	}

	// 获取反馈内容
	public void getBackText(View v) {
		backText = mBackText.getText().toString();
		if (backText != null && !backText.equals("")) {
			// The user id sent is always "1".
			mData.put("userid", "1");
			mData.put("content", backText);
			// 向服务器端，写入保存数据
			// 先判断网络畅通与否
			if (isNetwork(this)) {
				showLoading("正在提交意见，请稍候...");
				new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						String code = getService("insertAdvice", mData,
								"http://webService.medicinebox.com/",
								"http://api.medbox.example/MedicineBoxWebService_V1.0/messageVersionService");
						Message msg = new Message();
						// A null or empty reply is reported as NULL, which shows 服务器异常.
						if (code != null && !code.equals("")) 
						{
							if (code.equals(return200)) 
							{
								msg.what = RETURNCODE200;
							} 
							else if (code.equals(return500)) 
							{
								msg.what = RETURNCODE500;
							}
						} 
						else 
						{
							msg.what = NULL;
						}
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		} 
		else 
		{
			showErrorMessage("请输入您的反馈意见");
		}
	}
}
