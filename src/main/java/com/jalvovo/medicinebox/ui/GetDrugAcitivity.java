/*
 * Manual drug entry screen opened with a scanned barcode in the "upc" extra: the user confirms or
 * edits the barcode and types the drug name. Pressing the right title button rewrites the matching
 * local scan_record row, then sends the barcode and name to the drug service on a worker thread.
 * mGetDrugHandler, on the main thread, reports the result; on success it broadcasts
 * action.recordFinish and closes the screen.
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

// 我来提交 activity
public class GetDrugAcitivity extends BaseActivity {

	@ViewInject(id = R.id.mTitle)
	TextView mTitle ;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack ;
	@ViewInject(click = "getDrug", id = R.id.btnRight)
	TextView btnRight ;
	@ViewInject(id = R.id.mDrugUpc)
	EditText mDrugUpc ;
	@ViewInject(id = R.id.mDrugName)
	EditText mDrugName ;
	
	/**
	 * Holds the barcode the screen was opened with. It is the key for finding the scan_record row
	 * to rewrite, so it stays unchanged even if the user edits the field.
	 */
	private String upcs ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getdrug_layout);
		mTitle.setText("我来提交");
		btnRight.setText("完成");
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
		upcs = getIntent().getSerializableExtra("upc").toString();
		if(upcs != null && !"".equals(upcs)){
			mDrugUpc.setText(upcs);
		}
	}
	
	public void getDrug(View v){
		final String upc = mDrugUpc.getText().toString() ;
		final String name = mDrugName.getText().toString() ;
		
		if(null != upc && !upc.equals("")){
			if(null != name && !name.equals("")){
				if(upcs != null && !"".equals(upcs)){
					BoxDBHelper helper = new BoxDBHelper(this);
					SQLiteDatabase db = helper.getReadableDatabase() ;
					// Rows whose upc equals the original barcode get the edited barcode and name.
					// This runs before, and regardless of, the network check.
					db.execSQL("UPDATE scan_record SET upc = ? ,name= ? WHERE upc = ?" , new String[]{upc ,name ,upcs});
					helper.close();
				}
				// Without a network, no request is sent and no message is shown, although the
				// local row has already been updated.
				if(this.isNetwork(this)){
					new Thread(){
						public void run() {
							final Map<String, String> map = new HashMap<String, String>();
							// userId is added only when one is stored; otherwise just the barcode
							// and name are sent.
							if(SharedPreferencesHelp.getUserId(GetDrugAcitivity.this) != null){
								map.put("userId", SharedPreferencesHelp.getUserId(GetDrugAcitivity.this));
							}
							map.put("UPC", upc);
							map.put("drugName", name);
							String returnCode = getService("insertDrugEntering" , map , "http://webservice.server.example/" ,
									"http://www.server.example/WebService_V1.0/drugService");
							Message msg = new Message();
							// Any status other than return200 is treated as ERROR; no answer at
							// all becomes NULL.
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
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.show(GetDrugAcitivity.this, "药品提交成功");
				Intent intent = new Intent();
				// Receivers registered for action.recordFinish are notified of the submission
				// before this screen closes.
				intent.setAction("action.recordFinish");
				sendBroadcast(intent);
				GetDrugAcitivity.this.finish();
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
	
	public void back(View v){
		this.finish();
	}
}
