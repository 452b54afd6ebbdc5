/*
 * Lists recommended apps fetched from a web service and shows a detail panel for the one tapped.
 * initData calls getService on a worker thread, turns the reply into a message code and posts it
 * to getAppHandler. On SUCCESS the handler parses the JSON array with Gson into mList1 and binds
 * it through AppAdapter. onItemClick reads picurl, applyName, synopsis and path from the tapped
 * map to fill the mShow panel, and its download label opens path with ACTION_VIEW. colse hides the
 * panel again.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.AppAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RecommendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.btnBack,click="back")
	ImageButton btnBack;
	@ViewInject(id = R.id.mList)
	ListView mList;
	@ViewInject(id = R.id.mShow,click="colse")
	RelativeLayout mShow;
	@ViewInject(id = R.id.mAppIcon)
	ImageView mAppIcon;
	@ViewInject(id = R.id.mAppName)
	TextView mAppName;
	@ViewInject(id = R.id.mAppIntro)
	TextView mAppIntro;
	@ViewInject(id = R.id.mAppDownload)
	TextView mAppDownload;

	// 我的应用.
	private List<Map> mList1 = new ArrayList<Map>();
	/**
	 * Rebuilt on every successful reply.
	 */
	private AppAdapter mAppAdapter;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * The no-argument Handler binds to the thread that creates the activity. Views are therefore
	 * touched here, while the worker thread only builds the Message.
	 */
	private Handler getAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case NULL:
				showErrorMessage("服务器异常");
				break;
			// Replies 500, 501 and 502 all show the same failure text.
			case RETURNCODE500:
				showErrorMessage("获取应用失败");
				break;
			case RETURNCODE501:
				showErrorMessage("获取应用失败");
				break;
			case RETURNCODE502:
				showErrorMessage("获取应用失败");
				break;
			case SUCCESS:
				String returnCode = (String)msg.obj;
				// 请求成功的操作.
				Gson mGson = new Gson();
				// Gson reads a JSON array of objects as a List of Maps. For example,
				// [{"applyName":"A","path":"p"}] becomes one Map with the keys applyName and path.
				// A null result leaves mList1 empty.
				List list = mGson.fromJson(returnCode, List.class);
				Map map;
				// Replaces the list rather than appending, so onItemClick positions index the same
				// list the adapter shows.
				mList1 = new ArrayList<Map>();
				for (int i = 0; list != null && i < list.size(); i++) {
					map = (Map) list.get(i);
					mList1.add(map);
				}

				mAppAdapter = new AppAdapter(mList1, RecommendActivity.this);
				mList.setAdapter(mAppAdapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_layout);
		// The request runs asynchronously, so starting it before the ImageLoader is set up is
		// harmless. With no network, no request starts and the list stays empty.
		initData();
		mList.setOnItemClickListener(this);
		// onItemClick needs this loader initialised. The options cache each icon in memory and on
		// disc.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.displayer(
						new RoundedBitmapDisplayer(0xff000000, 10))
				.cacheInMemory().cacheOnDisc().build();
		// Hidden at start. Only onItemClick makes it visible.
		mShow.setVisibility(View.GONE);
	}

	/**
	 * 初始化所需要的数据.
	 */
	private void initData() {
		if (isNetwork(this)) {
			new Thread() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					Message msg = new Message();
					// Blocks only this worker thread. The returned string alone decides msg.what.
					String returnCode = getService("getApply", map,

					"http://webService.medicinebox.example/",
							"http://www.api-host.example/MedicineBoxWebService_V1.0/drugService");
					if (returnCode != null) {
						System.out.println(returnCode);
						if (returnCode.equals(return500)) {
							msg.what = RETURNCODE500;
						} else if (returnCode.equals(return501)) {
							msg.what = RETURNCODE501;
						} else if (returnCode.equals(return502)) {
							msg.what = RETURNCODE502;
						} else {
							// Any non-null reply that is not one of the three error codes is taken
							// to be the JSON list and passed on in msg.obj.
							msg.obj = returnCode;
							msg.what = SUCCESS;
						}
					} else {
						msg.what = NULL;
					}
					getAppHandler.sendMessage(msg);
				};
			}.start();
		}
	}
	
	public void colse(View v){
		mShow.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// position indexes mList1, the same list the adapter was built from.
		mShow.setVisibility(View.VISIBLE);
		imageLoader.displayImage("http://www.image-host.example/"
				+ mList1.get(position).get("picurl"), mAppIcon,
				options);
		mAppName.setText(mList1.get(position).get("applyName").toString());
		mAppIntro.setText(mList1.get(position).get("synopsis").toString());
		// Each tap sets a new listener in place of the old one, so download always opens the
		// latest app. position is final so the inner class can capture it.
		mAppDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转Web浏览器
				Uri uri = Uri.parse(mList1.get(position).get("path").toString());    
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				RecommendActivity.this.startActivity(intent);
				// Closes the panel once the browser has been launched.
				mShow.setVisibility(View.GONE);
			}
		});
	}
	
	public void back(View v){
		finish();
	}

}
