/*
 * Screen shown when a scanned barcode matches no known drug: the barcode from the "upc" extra is
 * prefilled and the user adds a name. Submitting rewrites the local scan_record row keyed by the
 * original barcode, then posts the barcode and name to the drug service on a worker thread.
 * mGetDrugHandler, on the main thread, hides the loading dialog. On success it opens
 * ScanNotDrugHuntActivity with both values and closes this screen.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

// 扫描没有该药品，我来提交的 activity
public class GetDrugOnScanActivity extends BaseActivity {

	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;
	@ViewInject(id = R.id.btnRight)
	TextView btnRight;
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(click = "getDrug", id = R.id.mBtnGetDrug)
	TextView mBtnGetDrug;

	@ViewInject(id = R.id.mDrugUpc)
	EditText mDrugUpc ;
	@ViewInject(id = R.id.mDrugName)
	EditText mDrugName ;
	
	/**
	 * Original scanned barcode, used as the WHERE key for the local update even if the field is
	 * later edited.
	 */
	private String upcs ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getdrug_on_sacn_layout);
		mTitle.setText("扫描结果");
		upcs = getIntent().getSerializableExtra("upc").toString();
		mDrugUpc.setText(upcs);
	}

	public void getDrug(View v) {
		final String upc = mDrugUpc.getText().toString();
		final String name = mDrugName.getText().toString();
		// Checks the barcode first, then the name, and shows a message for the first one that is
		// empty.
		if(null != upc &&!upc.equals("")){
			if(null != name && !name.equals("")){
				if(upcs != null && !"".equals(upcs)){
					BoxDBHelper helper = new BoxDBHelper(this);
					SQLiteDatabase db = helper.getReadableDatabase() ;
					// Replaces the barcode and name of every row holding the original barcode,
					// before and independent of the upload.
					db.execSQL("UPDATE scan_record SET upc = ? ,name= ? WHERE upc = ?" , new String[]{upc ,name ,upcs});
					helper.close();
				}
				if(this.isNetwork(this)){
					// The loading dialog appears only when a request actually starts;
					// mGetDrugHandler hides it for every outcome.
					this.showLoading("正在提交药品数据,请稍候");
					new Thread(){
						public void run() {
							
							final Map<String, String> map = new HashMap<String, String>();
							if(SharedPreferencesHelp.getUserId(GetDrugOnScanActivity.this) != null){
								map.put("userId", SharedPreferencesHelp.getUserId(GetDrugOnScanActivity.this));
							}
							map.put("upc", upc);
							map.put("drugName", name);
							String returnCode = getService("insertDrugEntering" , map , "http://webservice.server.example/" ,
									"http://www.server.example/WebService_V1.0/drugService");
							Message msg = new Message();
							// A return200 status maps to SUCCESS, any other status to ERROR, and a
							// null result to NULL.
							if(null != returnCode){
								if(returnCode.equals(return200)){
									msg.what = SUCCESS ;
								}else{
									msg.what = ERROR ;
								}
							}else{
								msg.what = NULL ;
							}
							mGetDrugHandler.sendMessage(msg);
						};
					}.start();
				}
			}else{
				this.showErrorMessage("您还未输入药品的名称");
			}
		}else{
			this.showErrorMessage("您还未输入药品的条形码号码");
		}
	}
	
	private Handler mGetDrugHandler = new Handler(){
		public void handleMessage(Message msg) {
			hiddenLoading();
			switch (msg.what) {
			case SUCCESS:
				// Reads the fields again instead of reusing the sent values, so
				// ScanNotDrugHuntActivity receives whatever the fields hold when the reply
				// arrives.
				String upc = mDrugUpc.getText().toString();
				String name = mDrugName.getText().toString();
				ToastUtil.show(GetDrugOnScanActivity.this, "U药箱感谢您上传药品信息");
				Intent intent = new Intent();
				intent.setClass(GetDrugOnScanActivity.this, ScanNotDrugHuntActivity.class);
				intent.putExtra("upc", upc);
				intent.putExtra("name", name);
				
				startActivity(intent);
				// Finishing after startActivity removes this screen from the back stack, so
				// pressing back on the next screen does not return here.
				GetDrugOnScanActivity.this.finish();
				break;
				
			case NULL:
				showErrorMessage("服务器异常");
				break ;
			case ERROR:
				showErrorMessage("提交失败，请重试");
				break ;
			}
		};
	};

	public void back(View v) {
		this.finish();
	}
}
