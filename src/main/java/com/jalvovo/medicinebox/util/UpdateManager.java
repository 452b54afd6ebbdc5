/*
 * Runs the version check and the download on worker threads and brings every result back to the
 * main thread through mHandler, which alone touches dialogs and toasts. Calls follow a fixed
 * order: checkUpdate, then checkVersion on CHECK_OVER, then showNoticeDialog, then downloadApk on
 * confirm. The download thread posts progress and ends with DOWN_OVER or DOWN_ERROR. apkUrl,
 * apkFile and mProgressDialog are set by the earlier steps and read by the later ones.
 */
package com.jalvovo.medicinebox.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks messageVersionService.getVersion for the newest build. A newer versionCode than the
 * installed one brings a dialog offering the update, which downloads the file at url and opens
 * the installer. Otherwise, when showUpdateMsg is on, it says this is already the newest version.
 */
public class UpdateManager {

	private static final int CHECK_OVER = 1;
	private static final int DOWN_UPDATE = 2;
	private static final int DOWN_OVER = 3;
	private static final int DOWN_ERROR = 4;

	private Context mContext;
	/**
	 * Defaults to true; when false, an up-to-date result shows nothing.
	 */
	private boolean showUpdateMsg = true;
	private String apkUrl;
	private File apkFile;
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setShowUpdateMsg(boolean showUpdateMsg) {
		this.showUpdateMsg = showUpdateMsg;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = WEBUtil.getService(mContext, URLs.getVersion,
						new HashMap<String, String>(), URLs.SERVICE_NS, URLs.Verson);
				Message msg = new Message();
				msg.what = CHECK_OVER;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_OVER:
				// A null reply ends the check with nothing shown.
				if (msg.obj != null) {
					checkVersion(msg.obj.toString());
				}
				break;
			// arg1 carries the percentage, 0 to 100. The download messages only come after
			// downloadApk has created mProgressDialog.
			case DOWN_UPDATE:
				mProgressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				mProgressDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				mProgressDialog.dismiss();
				ToastUtil.show(mContext, "下载失败，请稍候再试");
				break;
			}
		};
	};

	private void checkVersion(String result) {
		try {
			JSONObject object = new JSONObject(result);
			int versionCode = object.getInt("versionCode");
			int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// For example, server versionCode 5 against installed 4 offers the update, while 4
			// against 4 shows the toast only when showUpdateMsg is on. Missing keys or bad JSON
			// throw JSONException, which is printed, and nothing is shown.
			if (versionCode > current) {
				apkUrl = object.getString("url");
				showNoticeDialog(object.getString("versionName"), object.getString("content"));
			} else if (showUpdateMsg) {
				ToastUtil.show(mContext, "当前已是最新版本");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void showNoticeDialog(String versionName, String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("发现新版本" + versionName);
		dialog.setMessage(content);
		dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void downloadApk() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// Named before the thread starts, so installApk opens the same path after DOWN_OVER.
		apkFile = new File(Environment.getExternalStorageDirectory(), "medicinebox.apk");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// This is -1 when the server sends no length. In that case no progress is
					// posted, but the download still finishes.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buffer = new byte[1024];
					int count = 0;
					int progress = 0;
					int numread;
					while ((numread = is.read(buffer)) > 0) {
						fos.write(buffer, 0, numread);
						count += numread;
						// Only a changed percentage is posted.
						if (length > 0 && count * 100L / length != progress) {
							progress = (int) (count * 100L / length);
							mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, progress, 0));
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// Sent only after the streams close, so the installer gets the whole file.
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException, from connecting through writing, dismisses the progress
					// dialog and shows a toast.
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}).start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from another
		// kind of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
