/*
 * Creates a new medicine box from a name and an intro that the user types. When a user id is
 * stored, a background thread creates the box on the web service, and the handler then inserts the
 * returned id into the local category table on the main thread. Without a user id, a local id is
 * derived from the table's largest _id and the row is inserted at once. Both paths end in
 * sendBroadcast, which tells listeners to refresh and closes the screen.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.Cursor;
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

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddBoxActivity extends BaseActivity{
	@ViewInject(id = R.id.btnBack,click="back")
	ImageButton btnBack;
	@ViewInject(id = R.id.btnRight,click="addBox")
	TextView btnRight;
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.mBoxName)
	EditText mBoxName;
	@ViewInject(id = R.id.mBoxIntro)
	EditText mBoxIntro;
	private SQLiteDatabase mDatabase;
	private BoxDBHelper mHelper;
	/**
	 * Comes from the launching intent, which must carry a boxTypes extra because toString is
	 * called on it directly; it is written into the types column of the new row.
	 */
	private String boxTypes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_box_layout);
		mTitle.setText("新建药箱");
		btnRight.setText("完成");
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
		boxTypes =  getIntent().getSerializableExtra("boxTypes").toString();
		mHelper = new BoxDBHelper(this);
		mDatabase = mHelper.getReadableDatabase();
	}
	public void addBox(View v){
		String boxName = mBoxName.getText().toString();
		String boxIntro = mBoxIntro.getText().toString();
		// The name is checked before the intro, so only one error shows at a time.
		if(boxName==null||"".equals(boxName)){
			showErrorMessage("您还未输入药箱的名称");
		}else{
			if(boxIntro==null||"".equals(boxIntro)){
				showErrorMessage("您还未输入药箱的简介");
			}else{
				// A stored user id decides between the server path and the local-only path.
				String userId = SharedPreferencesHelp.getUserId(this);
				if(userId!=null){
					final Map<String,String> mMap = new HashMap<String,String>();
					mMap.put("category", boxName);
					mMap.put("userId", userId);
					mMap.put("struts", "1");
					mMap.put("intro", boxIntro);
					if(isNetwork(this)){
						showLoading("创建药箱中，请稍候");
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Runs off the main thread. The result reaches the handler as a
								// Message whose what is the matched error code, NULL when no reply
								// came back, or SUCCESS with the returned text in obj as the new
								// box id.
								String returnCode = getService("insertMyBox", mMap, "http://webService.medicinebox.com/", "http://www.app.example/MedicineBoxWebService_V1.0/drugService");
								Message msg = new Message();
								if(returnCode!=null){
									if(returnCode.equals(return500)){
										msg.what = RETURNCODE500;
									}else if(returnCode.equals(return501)){
										msg.what = RETURNCODE501;
									}else if(returnCode.equals(return502)){
										msg.what = RETURNCODE502;
									}else{
										msg.obj = returnCode;
										msg.what = SUCCESS;
									}
								}else{
									msg.what = NULL;
								}
								addBoxHandler.sendMessage(msg);
							}
						}).start();
					}
				}else{
					String maxSql = "SELECT MAX(_id) from category";
					Cursor mCursor = mDatabase.rawQuery(maxSql, null);
					if(mCursor!=null && mCursor.moveToNext()){
						// Reading the column by the name MAX(_id) works because SQLite names an
						// unaliased aggregate column after its expression.
						int tableBoxId = mCursor.getInt(mCursor.getColumnIndex("MAX(_id)"));
						//未登录时使用本地生成的药箱id
						int userBoxId = tableBoxId+1000;
						// The local id is offset from the table's row ids; for example, a largest
						// _id of 7 gives box id 1007.
						mDatabase.execSQL("insert into category(id,name,intro,path,types,isSelect,isSystem) values(?,?,?,?,?,?,?)", new String[]{userBoxId+"",boxName,boxIntro,"2130837541",boxTypes,"1","2"});
						sendBroadcast();
					}
					mCursor.close();
				}
			}
		}
	}
	/**
	 * Created on the activity's thread, so it may touch views; it hides the loading indicator
	 * first for every outcome.
	 */
	private Handler addBoxHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hiddenLoading();
			switch(msg.what){
			case RETURNCODE500:
				showErrorMessage("添加药箱失败,请重试");
				break;
			case RETURNCODE501:
				showErrorMessage("服务器异常");
				break;
			case RETURNCODE502:
				showErrorMessage("添加药箱失败,请重试");
				break;
			case NULL:
				showErrorMessage("连接服务器异常,请重试");
				break;
			case SUCCESS:
				// The server's reply is taken as the new box id. The name and intro are read again
				// from the fields, which still hold the submitted text unless it was edited while
				// the request ran.
				String id = msg.obj.toString();
				System.out.println(id);
				String name = mBoxName.getText().toString();
				String intro = mBoxIntro.getText().toString();
				mDatabase.execSQL("insert into category(id,name,intro,path,types,isSelect,isSystem) values(?,?,?,?,?,?,?)", new String[]{id,name,intro,"2130837541",boxTypes,"1","2"});
				sendBroadcast();
				break;
			}
		}
	};
	/**
	 * Sends two broadcast actions so both listeners refresh, then finishes the activity; both
	 * insert paths call this, so neither leaves the screen open after a save.
	 */
	private void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("action.AllBoxFirsh");
		sendBroadcast(intent);
		
		Intent intent1 = new Intent();
		intent1.setAction("action.MainFirsh");
		sendBroadcast(intent1);
		finish();
	}
	/**
	 * 返回键
	 * */
	public void back(View v){
		finish();
	}
}
