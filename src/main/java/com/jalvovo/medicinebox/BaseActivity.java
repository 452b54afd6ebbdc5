/*
 * This is a base activity that screens extend to get shared helpers: a network check that can open
 * the system settings, two ksoap2 SOAP calls that send one "json" string property and return the
 * reply's first property, a spinner loading dialog and a custom error dialog. Each instance
 * registers one broadcast receiver that calls finish() when it gets "ExitApp" or an action equal
 * to its own relative class name. The receiver is registered in onCreate and in every onResume,
 * and unregistered in onDestroy. The loadDialog and addDialog fields hold the most recently shown
 * dialogs, so hiddenLoading and closeErrorMessage can close them later.
 */
package com.jalvovo.medicinebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.base64.BASE64Encoder;
import com.jalvovo.medicinebox.util.UploadImage;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BaseActivity extends FinalActivity {
	protected ProgressDialog loadDialog = null;
	private Dialog addDialog;
	protected static final int SUCCESS = 1001;
	protected static final int RETURNCODE200 = 200;
	protected static final int RETURNCODE500 = 500;
	protected static final int RETURNCODE501 = 501;
	protected static final int RETURNCODE502 = 502;
	protected static final int RETURNCODE503 = 503;
	protected static final int RETURNCODE504 = 504;
	protected static final int RETURNCODE505 = 505;

	protected static final int ERROR = 100;
	protected static final int DATA_NULL = 88;
	protected static final int NULL = 99;
	protected static final int NOT = 0;

	protected static final String return200 = "-200";
	protected static final String return500 = "-500";
	protected static final String return501 = "-501";
	protected static final String return502 = "-502";
	protected static final String return503 = "-503";
	protected static final String return505 = "-505";
	protected static final String return0 = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is added, so subclasses must call
		// setContentView after this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		registReceiver();
	}

	/**
	 * Returns true only when a connectivity service exists and its active network reports
	 * available. In every other case it shows a dialog whose confirm button opens the system
	 * Settings screen, and it returns false at once without waiting for the user's choice.
	 */
	protected boolean isNetwork(Activity act) {
		boolean isNetwork = false;
		ConnectivityManager cManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(this.CONNECTIVITY_SERVICE);
		if (cManager == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
			dialog.setTitle("没有可用的网络");
			dialog.setMessage("是否对网络进行设置？");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent settings = new Intent(Settings.ACTION_SETTINGS);
							startActivity(settings);
						}
					});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogs, int which) {
							dialogs.cancel();
						}
					});
			dialog.show();
		} else {
			// getActiveNetworkInfo gives null when no default network is active, so that case gets
			// the same dialog as a network that is not available.
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
				dialog.setTitle("没有可用的网络");
				dialog.setMessage("是否对网络进行设置？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent settings = new Intent(Settings.ACTION_SETTINGS);
								startActivity(settings);
							}
						});
				dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogs,int which) {
								dialogs.cancel();
							}
						});
			
				dialog.show();
			}else{
				isNetwork = true;
			}
			
		}
		return isNetwork;
	}
	/**
	 * Serializes map into a JSONObject and sends its text as the single "json" property of an RPC
	 * named method in namespace SERVICE_NS, in a SOAP 1.0 envelope posted to SERVICE_URL. The HTTP
	 * call blocks, so callers run it off the main thread.
	 */
	protected String getService(final String method, final Map<String, String> map,final String SERVICE_NS,final String SERVICE_URL) {
		String  result = null;
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);	
        ht.debug = true;  
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
        JSONObject object = new JSONObject(map);
        SoapObject rpc = new SoapObject(SERVICE_NS,method);  
        rpc.addProperty("json", object.toString());  
        envelope.bodyOut = rpc; 
        try {  
            // A null SOAP action means the request carries no action value.
            ht.call(null, envelope);  
            // Any exception, whether from the network, parsing or the cast, is printed and leaves
            // result null. A null return therefore covers both "no response" and "failed".
            if (envelope.getResponse() != null) {  
            	result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();  
            }  
  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
		return result;
	}
	/**
	 * Same envelope and transport as getService, but the payload is built here. It holds the
	 * Base64 text of fileinfo.getFile() plus the type and userid strings, turned into JSON by
	 * Gson.
	 */
	public static String getFileService(final Context context, final String method,final UploadImage fileinfo,final String SERVICE_NS,final String SERVICE_URL) {
		String result = null;
		final HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);	
		ht.debug = true;  
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
		BASE64Encoder encoder = new BASE64Encoder();
		String fileStr = encoder.encode(fileinfo.getFile());
		// A HashMap does not fix key order, so the order of the three keys in the JSON text is not
		// set.
		Map<String,String> map = new HashMap<String,String>();
		map.put("file", fileStr);
		map.put("type", fileinfo.getType());
		map.put("userid", fileinfo.getUserid());
		SoapObject rpc = new SoapObject(SERVICE_NS, method);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		rpc.addProperty("json",jsonStr);  
		envelope.bodyOut = rpc; 
		try {  
			ht.call(null, envelope);  
			if (envelope.getResponse() != null) {  
				result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();  
			}  

		} catch (Exception e) {  
			e.printStackTrace();  
		}
		return result;
	}
	   @Override
		protected void onResume() {
			super.onResume();
			// This runs after onCreate has already registered, so the same receiver is registered
			// again on each resume.
			registReceiver();
	   }
	   
	   @Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(broadcastReceiver);
	   }
	   /**
	    * Any matching broadcast closes the activity. "ExitApp" reaches every live instance, while
	    * the class-name action reaches only one screen type.
	    */
	   BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};   
	   private void registReceiver(){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ExitApp");
			// Relative class name, e.g. "ui.MainActivity" for
			// com.jalvovo.medicinebox.ui.MainActivity, so a sender can close one specific screen by
			// name.
			intentFilter.addAction(getLocalClassName());
			registerReceiver(broadcastReceiver, intentFilter);
		}
	protected void showLoading() {
		showLoading(null);
	}
	/**
	 * A null or empty message falls back to the default text. Each call builds a new
	 * ProgressDialog and overwrites loadDialog, so call hiddenLoading before showing another; the
	 * field only tracks the latest one.
	 */
	protected void showLoading(final String message) {
		loadDialog = new ProgressDialog(BaseActivity.this);
		loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if(message!=null&&(!"".equals(message))){
			loadDialog.setMessage(message);
		}else{
			loadDialog.setMessage("加载中，请稍等...");
		}
		loadDialog.setIndeterminate(false);
		loadDialog.setCancelable(true);
		loadDialog.show();

	}
	//显示错误弹出框
	protected void showErrorMessage(final String message){
		// The done button closes the dialog through closeErrorMessage.
		final View addView = getLayoutInflater().inflate(R.layout.show_error_layout, null);
		addDialog = new Dialog(this);
		final TextView mMessageText = (TextView)addView.findViewById(R.id.mMessageText);
		mMessageText.setText(message);
		final ImageButton btnDoen = (ImageButton)addView.findViewById(R.id.btnDoen);
		btnDoen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeErrorMessage();
			}
		});
		// Must run before setContentView, because it calls requestWindowFeature on the dialog.
		setDialogLayoutParams1(addDialog, 0, Gravity.CENTER);
		addDialog.setContentView(addView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		addDialog.show();
	}
	/**
	 * The caller's listener replaces the default close action, so it must call closeErrorMessage
	 * itself. Touching outside does not close the dialog.
	 */
	protected void showErrorMessage(final String message,View.OnClickListener mClickListener){
		final View addView = getLayoutInflater().inflate(R.layout.show_error_layout, null);
		addDialog = new Dialog(this);
		final TextView mMessageText = (TextView)addView.findViewById(R.id.mMessageText);
		mMessageText.setText(message);
		final ImageButton btnDoen = (ImageButton)addView.findViewById(R.id.btnDoen);
		btnDoen.setOnClickListener(mClickListener);
		setDialogLayoutParams1(addDialog, 0, Gravity.CENTER);
		addDialog.setContentView(addView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		addDialog.show();
	}
	/**
	 * The dialog is tied to the given activity, but the view is still inflated with this
	 * activity's layout inflater.
	 */
	protected void showErrorMessage(final Activity activity,final String message,View.OnClickListener mClickListener){
		final View addView = getLayoutInflater().inflate(R.layout.show_error_layout, null);
		addDialog = new Dialog(activity);
		final TextView mMessageText = (TextView)addView.findViewById(R.id.mMessageText);
		mMessageText.setText(message);
		final ImageButton btnDoen = (ImageButton)addView.findViewById(R.id.btnDoen);
		btnDoen.setOnClickListener(mClickListener);
		setDialogLayoutParams1(addDialog, 0, Gravity.CENTER);
		addDialog.setContentView(addView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		addDialog.show();
	}
	/**
	 * Must only be called while a dialog from showErrorMessage is tracked. After the first call
	 * addDialog is null, so a second call throws NullPointerException.
	 */
	protected void closeErrorMessage(){
		addDialog.dismiss();
		addDialog.cancel();
		addDialog = null;
	}

	/**
	 * Does nothing when no loading dialog is tracked. It clears the field so the next showLoading
	 * starts fresh.
	 */
	public void hiddenLoading() {
		if (loadDialog != null) {
			loadDialog.cancel();
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Makes the dialog window wrap its content, places it by gravity, and keeps it fully opaque
	 * with no dimming behind it (dimAmount 0). It also uses the standard dialog animation and
	 * blocks closing by an outside touch.
	 */
	public void setDialogLayoutParams1(Dialog dialog, int dialogPadding,
			int gravity) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(gravity);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		dialog.setCanceledOnTouchOutside(false);
	}
}
