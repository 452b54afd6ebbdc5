/*
 * Runs the app's main screen: a carousel of the medicine boxes whose category row has isSelect =
 * 1, a right-hand sliding panel with city weather, AQI and advice, and buttons that open other
 * screens. getData loads the boxes into mBoxs and rebinds a new adapter, and every list position
 * is reduced modulo the box count before indexing mBoxs. A long press starts a drag in a floating
 * window, and dropping it low on screen or clicking the delete image hides that box through
 * delItem. The city comes from saved preferences, the city picker or a location fix. getWeather
 * then fetches weather and AQI on a worker thread, and mWeatherHandler chains on to getWeater,
 * whose advice is shown through handler.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.DB.CityDBHelper;
import com.jalvovo.medicinebox.DB.CityDBManager;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.MyAdapter;
import com.jalvovo.medicinebox.entity.Box;
import com.jalvovo.medicinebox.util.ToastUtil;
import com.jalvovo.medicinebox.util.UpdateManager;
import com.jalvovo.medicinebox.view.GalleryFlow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the AMap listener to receive location fixes, and Runnable so that posting the
 * activity itself to handler1 acts as the location timeout in run().
 */
public class BoxMainActivity extends BaseActivity implements AMapLocationListener, Runnable {
	@ViewInject(id = R.id.mMainWeatherLayout)
	RelativeLayout mMainWeatherLayout;
	@ViewInject(click = "scan", id = R.id.mBtnScan)
	ImageButton mBtnScan;
	@ViewInject(click = "mine", id = R.id.mBtnMe)
	ImageButton mBtnMe;
	@ViewInject(click = "hunt", id = R.id.btnHnut)
	ImageButton btnHnut;
	@ViewInject(id = R.id.mMainCity)
	TextView mMainCity;
	@ViewInject(id = R.id.mMainWeather)
	TextView mMainWeather;
	@ViewInject(id = R.id.mMainAQI)
	TextView mMainAQI;
	@ViewInject(click = "loaction", id = R.id.mRight)
	ImageButton mRight;
	@ViewInject(click = "addBox", id = R.id.btnAddNewBox)
	ImageButton btnAddNewBox;
	@ViewInject(id = R.id.mBoxName)
	TextView mBoxName;
	@ViewInject(id = R.id.mBoxDescribe)
	TextView mBoxDescribe;

	private GalleryFlow listView; // 列表
	private MyAdapter adapter; // 适配器
	/**
	 * True while the delete menu is showing for a drag session, so further long presses don't
	 * replay the slide-in.
	 */
	private boolean isChoiceMode; // 长按属性
	/**
	 * Touch-down coordinates, subtracted from later move coordinates to get the drag offset.
	 */
	private int oldX;
	private int oldY;
	/**
	 * One third of the screen width in pixels, used as the side of each item image and of the
	 * floating drag view.
	 */
	private int width;
	/**
	 * Index into mBoxs of the box last long-pressed; delItem acts on this index.
	 */
	private int isDel;
	private Vibrator vibrator;

	private LinearLayout menu; // 删除图片的布局
	/**
	 * Request code passed when opening SelectCityActivity; onActivityResult reads the chosen city
	 * only for this code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private ImageView delImageView; // 删除图片
	/**
	 * Floating copy added to the window manager during a drag; it is null whenever no drag is
	 * active, which the touch listener checks.
	 */
	private View dragView;
	/**
	 * The list item hidden while its copy is dragged and shown again on drop.
	 */
	private View dragItemView;
	private ImageView item;
	private Animation showAnim; // 显示动画
	private Animation hideAnim; // 隐藏动画

	/**
	 * Layout of the floating view; startDrag creates it and drag changes only x and y.
	 */
	private WindowManager.LayoutParams windowParams = null;
	private WindowManager windowManager = null;
	/**
	 * Boxes in display order, shared with the adapter and rebuilt in place by getData.
	 */
	private List<Box> mBoxs = new ArrayList<Box>();
	private BoxDBHelper mHelper;
	/**
	 * Opened by getData and also used by delItem for its update, so delItem relies on getData
	 * having run.
	 */
	private SQLiteDatabase mDatabase;
	private UpdateManager updateManager;
	private SlidingMenu mMenu;
	private TextView mCity;
	private TextView mTemperature;
	private TextView mPM;
	private TextView mAdvise;
	private TextView mStandby;
	private TextView mHazeFence;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Last fix that matched a city, or null; run() reads it when the timeout fires.
	 */
	private AMapLocation aMapLocation;
	/**
	 * The temp2 text of the last weather reply; case 0 cuts it at ℃ before requesting advice.
	 */
	private String cityWeather;
	private String cityAQI;
	/**
	 * Used only to post this activity's run() as the location timeout.
	 */
	private Handler handler1 = new Handler();
	private TextView iconStandby;
	private TextView iconHazeFence;

	/**
	 * Binds the current adapter and starts the carousel at the middle of its count; a count of 10
	 * selects position 5.
	 */
	private void init() {

		isChoiceMode = false;
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getCount() / 2);

	};

	/**
	 * Closes any previous helper, opens a new one, reads every row with isSelect = 1 ordered by
	 * types into mBoxs, then builds a new adapter with width and rebinds it through init. The
	 * refresh broadcast calls this again, so it must replace the list rather than add to it.
	 */
	private void getData() {
		if (mHelper != null) {
			mHelper.close();
		}
		mHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mHelper.getReadableDatabase();
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM category WHERE isSelect = 1 ORDER BY types ", null);
		// Cleared before refilling so a refresh replaces the old boxes instead of appending to
		// them.
		mBoxs.clear();

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				Box mBox = new Box();
				mBox.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
				mBox.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				mBox.setIntro(mCursor.getString(mCursor.getColumnIndex("intro")));
				mBox.setIsSelect(mCursor.getInt(mCursor.getColumnIndex("isSelect")));
				mBox.setIsSystem(mCursor.getInt(mCursor.getColumnIndex("isSystem")));
				mBox.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				mBox.setPath(mCursor.getInt(mCursor.getColumnIndex("path")));
				mBox.setTypes(mCursor.getInt(mCursor.getColumnIndex("types")));
				mBoxs.add(mBox);

			}
		}
		mCursor.close();
		/* 实例化适配器 */
		adapter = new MyAdapter(this, width, mBoxs);
		init();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run after setContentView; it computes width before getData because the adapter is built
	 * with it.
	 */
	private void initview() {
		/* 取得屏幕分辨率 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Three items span the screen width; on a 1080-pixel screen each is 360 pixels.
		width = metrics.widthPixels / 3;
		/* 实例化Vibrator（振动） */
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		listView = (GalleryFlow) findViewById(R.id.listView1);
		// Called after listView is found because init binds the adapter to it.
		getData();

		menu = (LinearLayout) findViewById(R.id.menu);
		// The delete menu stays hidden until a long press shows it.
		menu.setVisibility(View.GONE);
		delImageView = (ImageView) menu.findViewById(R.id.delimg);

		/* 动画 */
		showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		// showAnim moves the menu up from one own height below into place over 300 ms; hideAnim
		// moves it back down over 200 ms.
		showAnim.setDuration(300);
		hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		hideAnim.setDuration(200);
		/* 添加事件监听 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position is taken modulo the box count, so position 7 with 3 boxes opens box
				// 1; its id, name and intro are passed to the detail screen.
				Intent mIntent = new Intent();
				mIntent.setClass(BoxMainActivity.this, BoxInfoActivity.class);
				mIntent.putExtra("id", mBoxs.get(arg2 % mBoxs.size()).getId());
				mIntent.putExtra("name", mBoxs.get(arg2 % mBoxs.size()).getName());
				mIntent.putExtra("intro", mBoxs.get(arg2 % mBoxs.size()).getIntro());
				startActivity(mIntent);

			}

		});

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Shows the name and intro of the selected box with the same modulo mapping.
				mBoxName.setText(mBoxs.get(arg2 % mBoxs.size()).getName());
				mBoxDescribe.setText(mBoxs.get(arg2 % mBoxs.size()).getIntro());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Hides the pressed item and inflates a separate copy sized width by width, which
				// startDrag then floats above the window.
				dragItemView = arg1;
				dragItemView.setVisibility(View.INVISIBLE);
				dragView = getLayoutInflater().inflate(R.layout.listdetail, null);
				item = (ImageView) dragView.findViewById(R.id.item);

				ViewGroup.LayoutParams params = item.getLayoutParams();
				params.height = width;
				params.width = width;
				item.setLayoutParams(params);
				// The copy's image comes from the adapter's mDataSelect at the same modulo index.
				item.setImageResource(adapter.mDataSelect.get(arg2 % mBoxs.size()));
				/* 触发拖拉状态 */

				startDrag();
				/* 设置震动 */
				vibrator.vibrate(20);
				// The menu slide-in plays only on the first long press of a choice session.
				// isChoiceMode is reset whenever the menu is hidden: on a drop outside the delete
				// area, and in delItem.
				if (!isChoiceMode) {
					/* 菜单项显示动画 */
					menu.setVisibility(View.VISIBLE);
					menu.startAnimation(showAnim);
				}
				isChoiceMode = true;
				// Records which box a later drop on the delete area or click on the delete image
				// acts on.
				isDel = arg2 % mBoxs.size();

				return false;
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drag handling runs only while dragView is set, that is between a long press and
				// the drop.
				if (dragView != null) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: // 当手指拖动item时

						// Moves the copy by the offset from the touch-down point; down at (100,
						// 400) and a move to (130, 450) shifts it by 30 and 50.
						drag((int) event.getX() - oldX, (int) event.getY() - oldY);

						// A finger with x above 0 and y above 760 counts as over the delete area:
						// the delete image turns red, and otherwise it keeps the menu background.
						if ((int) event.getX() > 0 && (int) event.getY() > 760) {
							delImageView.setBackgroundResource(R.color.rred);

						} else {
							delImageView.setBackgroundResource(R.drawable.menu);
						}

						break;
					case MotionEvent.ACTION_UP: // 放下item
						// The copy is removed and the original item shown again before deciding
						// whether to delete.
						stopDrag();
						dragItemView.setVisibility(View.VISIBLE);

						// The same test as during moves; a drop there deletes through delItem,
						// which also hides the menu and resets isChoiceMode.
						if ((int) event.getX() > 0 && (int) event.getY() > 760) {
							delItem();
							break;
						}

						isChoiceMode = false;
						menu.startAnimation(hideAnim);

						menu.setVisibility(View.GONE);

						break;

					}
				}
				// Recorded after the switch on every touch-down, whether or not a drag is active,
				// so the next drag's offsets start from here.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					oldX = (int) event.getX();
					oldY = (int) event.getY();

				}
				// Returning false leaves the event unconsumed, so the list's own scrolling and
				// long-press detection still receive it.
				return false;
			}

		});

		delImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delItem();

			}
		});
	}

	/**
	 * Hides the box at isDel by setting isSelect to 0 for its id, removes it from mBoxs and
	 * rebinds a fresh adapter at the middle position. Boxes named 呼吸系统, 消化系统 or 外科用药 are refused
	 * with a toast and only the menu is hidden.
	 */
	private void delItem() {

		isChoiceMode = false;
		if (mBoxs.get(isDel).getName().equals("呼吸系统") || mBoxs.get(isDel).getName().equals("消化系统")
				|| mBoxs.get(isDel).getName().equals("外科用药")) {
			ToastUtil.show(BoxMainActivity.this, "常备药箱不能删除");
			menu.startAnimation(hideAnim);
			menu.setVisibility(View.GONE);
		} else {
			if (adapter.mData.size() > 0 && isDel > 0)
				listView.setSelection(adapter.getCount() / 2);
			// The row stays in the table and only its flag changes, so getData's isSelect = 1
			// query no longer returns it.
			mDatabase.execSQL("UPDATE category SET isSelect = ? WHERE id = ?",
					new String[] { "0", "" + mBoxs.get(isDel).getId() });
			// Removed only after the update, because the update reads the id from
			// mBoxs.get(isDel).
			mBoxs.remove(isDel);
			adapter = new MyAdapter(BoxMainActivity.this, width, mBoxs);
			listView.setAdapter(adapter);
			listView.setSelection(adapter.getCount() / 2);
			adapter.notifyDataSetChanged();
			menu.startAnimation(hideAnim);
			menu.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds dragView to the window manager as an overlay at the pressed item's left plus 10 and its
	 * top plus its width plus 100; an item at left 40, top 0 and width 360 starts the copy at (50,
	 * 460).
	 */
	private void startDrag() {
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗显示的停靠位置为左侧置顶
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		windowParams.height = width;
		windowParams.width = width;
		windowParams.x = dragItemView.getLeft() + 10;
		windowParams.y = dragItemView.getTop() + dragItemView.getWidth() + 100;

		windowParams.alpha = 0.8f; // 设置透明度

		// FLAG_NOT_TOUCHABLE lets touches pass through the overlay to the list, so its touch
		// listener keeps getting the moves; FLAG_LAYOUT_NO_LIMITS lets the copy extend past the
		// screen edges.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(dragView, windowParams);
	}

	/** 拖动item */
	private void drag(int x, int y) {
		// Same base position as startDrag plus the finger offset; an item at left 40 moved by 30
		// puts x at 80.
		windowParams.x = dragItemView.getLeft() + x + 10;
		windowParams.y = dragItemView.getTop() + y + dragItemView.getWidth() + 100;
		windowManager.updateViewLayout(dragView, windowParams);// 时时更新

	}

	/**
	 * Clearing dragView ends drag handling in the touch listener, and the null check makes a
	 * second call do nothing.
	 */
	private void stopDrag() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/**
	 * Builds the right-hand sliding panel and wires its views, loads the box list, starts location
	 * with a 12-second timeout, registers the refresh receiver, shows any saved city with its
	 * weather, and checks for updates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boxmain_layout);

		BoxDBHelper mDBHelper = new BoxDBHelper(getApplicationContext());
		mDBHelper.getReadableDatabase();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full screen width, held in a local that shadows the field which initview sets to one
		// third.
		int width = dm.widthPixels;
		/* 设置菜单的相关属性 */
		mMenu = new SlidingMenu(this);
		mMenu.setMode(SlidingMenu.RIGHT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mMenu.setShadowWidthRes(R.dimen.shadow_width);
		// Gesture sliding is off, so the panel opens only through loaction and closes through
		// loaction or Back.
		mMenu.setSlidingEnabled(false);
		mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The panel takes 60% of the screen width: 648 of 1080 pixels.
		mMenu.setBehindWidth((int) (width * 0.6));
		mMenu.setFadeDegree(0.0f);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(R.layout.right_weather_layout);

		/**
		 * 初始化右侧view控件
		 */

		RelativeLayout mCityLayout = (RelativeLayout) mMenu.findViewById(R.id.mCityLayout);
		mCity = (TextView) mMenu.findViewById(R.id.mCity);
		mTemperature = (TextView) mMenu.findViewById(R.id.mTemperature);
		mPM = (TextView) mMenu.findViewById(R.id.mPM);
		mAdvise = (TextView) mMenu.findViewById(R.id.mAdvise);
		iconStandby = (TextView) mMenu.findViewById(R.id.iconStandby);
		mStandby = (TextView) mMenu.findViewById(R.id.mStandby);
		iconHazeFence = (TextView) mMenu.findViewById(R.id.iconHazeFence);
		mHazeFence = (TextView) mMenu.findViewById(R.id.mHazeFence);

		// Tapping the city opens the picker for a result, which onActivityResult handles under
		// SCANNIN_GREQUEST_CODE.
		mCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mScanIntent = new Intent(BoxMainActivity.this, SelectCityActivity.class);
				mScanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(mScanIntent, SCANNIN_GREQUEST_CODE);
			}
		});

		// Runs after the panel views are found, since getData and the listeners use fields set
		// here.
		initview();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for fixes at least 2000 ms and 10 m apart, delivered to
		// onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// 超时后若仍未定位成功则停止定位
		handler1.postDelayed(this, 12000);
		/* 监听刷新数据的广播 */
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.MainFirsh");
		registerReceiver(mReceiver, mFilter);
		// City and code saved by an earlier fix; the code decides whether anything is shown before
		// a new fix arrives.
		SharedPreferences preferences = getSharedPreferences("city", Context.MODE_APPEND);
		String cityCode1 = preferences.getString("cityCode", null);
		String city1 = preferences.getString("city", null);
		if (cityCode1 != null) {
			mCity.setText(city1);
			mMainCity.setText(city1);
			getWeather(cityCode1, city1);
		}
		updateManager = new UpdateManager(this);
		updateManager.setShowUpdateMsg(false);
		updateManager.checkUpdate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city picker's result is handled: the chosen name is shown, looked up to a code
		// in the city table and used to fetch weather.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the picker is expected to return data carrying resultCity.
				Bundle bundle = data.getExtras();
				mCity.setText(bundle.getString("resultCity"));
				mMainCity.setText(bundle.getString("resultCity"));
				String cityCode = getCityCode(bundle.getString("resultCity"));
				getWeather(cityCode, bundle.getString("resultCity"));
			}
			break;
		}
	}

	/**
	 * 根据AQI和温度获取防护建议
	 * 
	 * @param pm
	 * @param temperature
	 */
	private void getWeater(final String pm, final String temperature) {
		// On a worker thread, AQI and temperature are cut to whole numbers (73.6 becomes 73, -2.5
		// becomes -2) and sent through getService; pm is left out when null or empty. The reply
		// becomes a message for handler: one of the three error what values, NULL when there is no
		// reply, or SUCCESS with the JSON array as a list of maps.
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				if (pm != null && !"".equals(pm)) {
					map.put("pm", String.valueOf((int) Double.parseDouble(pm)));
				}
				// The temperature is parsed without a null check, so a non-numeric value throws on
				// this thread and no message is sent.
				map.put("temperature", String.valueOf((int) Double.parseDouble(temperature)));
				String returnCode = getService("getWeater", map, "http://ws.example/",
						"http://api.example/WebService_V1.0/drugService");
				Message msg = new Message();
				if (returnCode != null) {
					System.out.println(returnCode);
					// Each of the three negative codes gets its own what value. Only SUCCESS is acted
					// on by the handler.
					if (returnCode.equals(return500)) {
						msg.what = RETURNCODE500;
					} else if (returnCode.equals(return501)) {
						msg.what = RETURNCODE501;
					} else if (returnCode.equals(return502)) {
						msg.what = RETURNCODE502;
					} else {
						Gson mGson = new Gson();
						// Gson turns a JSON array into a List whose object elements are maps.
						List list = mGson.fromJson(returnCode, List.class);
						List<Map> mListMaps = new ArrayList<Map>();
						for (int i = 0; list != null && i < list.size(); i++) {
							Map map1 = (Map) list.get(i);
							mListMaps.add(map1);
						}

						msg.obj = mListMaps;
						msg.what = SUCCESS;
					}
				} else {
					msg.what = NULL;
				}
				// handler was created on the main thread, so the advice views are updated there.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取城市天气和AQI
	 * 
	 * @param cityCode
	 * @param city
	 */
	private void getWeather(final String cityCode, final String city) {
		// On a worker thread fetches the weather for cityCode and the AQI list for city, then
		// posts to mWeatherHandler in this order: RETURNCODE200 with the AQI or RETURNCODE500,
		// then SUCCESS with the weather map if its JSON parses, then what 0 if both succeeded,
		// which starts the advice request.
		new Thread() {
			public void run() {
				String weatherUrl = "http://www.weather.com.cn/data/cityinfo/" + cityCode + ".html";
				String weatherJson = queryStringForGet(weatherUrl);
				String mAQIJson = queryStringForGet("http://www.pm25.in/api/querys/pm2_5.json?city=" + city
						+ "&token=YOUR_PM25_TOKEN");
				String mAQI = null;
				// Bodies of 30 characters or fewer count as no data and only clear the AQI labels.
				if (mAQIJson != null && mAQIJson.length() > 30) {
					Gson mGson = new Gson();
					List list = mGson.fromJson(mAQIJson, List.class);
					for (int i = 0; list != null && i < list.size(); i++) {
						Map map = (Map) list.get(i);
						// Only the aqi of the array's last element is kept; with three entries it
						// is the third's.
						if (i == list.size() - 1) {
							mAQI = map.get("aqi").toString();
						}
					}
					Message msg = new Message();
					msg.obj = mAQI;
					msg.what = RETURNCODE200;
					mWeatherHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = RETURNCODE500;
					mWeatherHandler.sendMessage(msg);
				}
				Map<String, Object> mMap = new HashMap<String, Object>();
				if (weatherJson != null) {
					try {
						JSONObject jsonObject = new JSONObject(weatherJson);
						System.out.println(jsonObject);
						JSONObject weatherObject = jsonObject.getJSONObject("weatherinfo");
						mMap.put("city", weatherObject.getString("city"));
						mMap.put("temp2", weatherObject.getString("temp2"));
						mMap.put("temp1", weatherObject.getString("temp1"));
						mMap.put("weather", weatherObject.getString("weather"));
						Message msg = new Message();
						msg.obj = mMap;
						msg.what = SUCCESS;
						mWeatherHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent last, after both values have been posted, so case 0 finds cityAQI and
				// cityWeather already set.
				if (mAQI != null && mMap.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					mWeatherHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @return
	 */
	private String queryStringForGet(String url) {

		// Returns the body decoded as UTF-8 only for HTTP 200; any other status or a caught
		// exception gives null, which callers treat as no data.
		HttpGet request = new HttpGet(url);
		String result = null;
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Created on the main thread, so the views it updates are touched there; the getWeather thread
	 * posts to it.
	 */
	private Handler mWeatherHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Runs only after RETURNCODE200 and SUCCESS from the same thread, which are queued
				// ahead of it on this handler, so cityAQI and cityWeather are already set here.
				// The number before ℃ in temp2 is taken, so "5℃" becomes "5" and "-12℃" "-12".
				getWeater(cityAQI, cityWeather.substring(0, cityWeather.indexOf("℃")));
				break;
			case RETURNCODE200:
				// Kept for the advice request made in case 0.
				cityAQI = msg.obj.toString();
				mPM.setText("AQI：" + msg.obj.toString());
				mMainAQI.setText("AQI：" + msg.obj.toString());
				break;
			case RETURNCODE500:
				// Clears the AQI labels when the AQI reply was missing or too short.
				mPM.setText("");
				mMainAQI.setText("");
				break;
			case SUCCESS:
				Map<String, Object> mMap = (Map<String, Object>) msg.obj;
				mTemperature.setText(mMap.get("temp2").toString());
				// temp2 is both shown and kept for case 0 to cut at ℃.
				cityWeather = mMap.get("temp2").toString();
				mMainWeather.setText(mMap.get("temp2").toString());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only SUCCESS is handled. The advice shown is taken from the first map in the list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Expects at least one map in the list.
				List<Map> mListMaps = (List) msg.obj;
				mAdvise.setText("" + mListMaps.get(0).get("measure"));
				mStandby.setText("" + mListMaps.get(0).get("food"));
				iconStandby.setVisibility(View.VISIBLE);
				iconHazeFence.setVisibility(View.GONE);
				mHazeFence.setText("");
				// drug and influence both fill the hazard section; when both are present influence
				// is applied last and its label and text remain.
				if (mListMaps.get(0).get("drug") != null) {
					iconHazeFence.setVisibility(View.VISIBLE);
					iconHazeFence.setText("推荐备药");
					mHazeFence.setText("" + mListMaps.get(0).get("drug"));
				}
				if (mListMaps.get(0).get("influence") != null) {
					iconHazeFence.setVisibility(View.VISIBLE);
					iconHazeFence.setText("雾霾防护");
					mHazeFence.setText("" + mListMaps.get(0).get("influence"));
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 根据城市名称获取对应天气code
	 * 
	 * @param cityName
	 * @return
	 */
	private String getCityCode(String cityName) {
		// Calls copyDatabase on the manager before querying, then returns WEATHER_ID of the first
		// row whose CITY starts with cityName, or null when no row matches.
		CityDBHelper mHelper = new CityDBHelper(getApplicationContext());
		CityDBManager mManager = new CityDBManager(getApplicationContext());
		mManager.copyDatabase();
		String sql = "select * from city_table where CITY like ?";
		// A prefix match: a name "Ab" matches rows "Ab" and "Abc", and the first returned row
		// wins.
		Cursor mCursor = mHelper.getReadableDatabase().rawQuery(sql, new String[] { cityName + "%" });
		String cityCode = null;
		if (mCursor != null && mCursor.moveToNext()) {
			cityCode = mCursor.getString(mCursor.getColumnIndex("WEATHER_ID"));
		}
		mCursor.close();
		mHelper.close();
		return cityCode;
	}

	/**
	 * 天气、气质指数
	 * 
	 * @param v
	 */
	public void loaction(View v) {
		// Toggles the panel; while it is open mBtnMe and btnAddNewBox are not clickable, and
		// closing restores them and re-enables the list.
		if (mMenu.isMenuShowing()) {
			mMenu.showContent();
			mBtnMe.setClickable(true);
			btnAddNewBox.setClickable(true);
			listView.setEnabled(true);
			listView.setClickable(true);
			listView.setSelected(true);
		} else {
			mMenu.showMenu();
			mBtnMe.setClickable(false);
			btnAddNewBox.setClickable(false);
		}
	}

	public void getCity(View v) {
		// Started without a request code, so a city chosen here does not reach onActivityResult.
		Intent mScanIntent = new Intent(this, SelectCityActivity.class);
		startActivity(mScanIntent);
	}

	/**
	 * 扫码
	 * 
	 * @param v
	 */
	public void scan(View v) {
		// Opens the scan screen with FLAG_ACTIVITY_CLEAR_TOP and a slide transition.
		Intent mScanIntent = new Intent(this, MipcaActivityCapture.class);
		mScanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mScanIntent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 添加药箱
	 * 
	 * @param v
	 */
	public void addBox(View v) {
		Intent mScanIntent = new Intent(this, AllocationBoxActivity.class);
		startActivity(mScanIntent);
	}

	/**
	 * 跳转我的信息
	 */
	public void mine(View v) {
		Intent mScanIntent = new Intent(this, MineActivity.class);
		startActivity(mScanIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	};

	public void hunt(View v) {
		Intent mScanIntent = new Intent(this, HuntActivity.class);
		startActivity(mScanIntent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	};

	/**
	 * Static, so it is shared by every instance; the first Back press sets it and mHandler clears
	 * it 2000 ms later.
	 */
	private static boolean isExit = false;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void exit() {
		// A second Back within 2000 ms finishes the activity and ends the process; the first only
		// shows a toast and schedules the reset.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出U药箱", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the panel first when it is open and only otherwise counts toward exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenu.isMenuShowing()) {
				mMenu.showContent();
				mMenu.getContent().setEnabled(true);
				mBtnMe.setClickable(true);
				btnAddNewBox.setClickable(true);
			} else {
				exit();
			}
		}
		return false;
	}

	/**
	 * Reloads the box list when the "action.MainFirsh" broadcast arrives; registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action != null && action.equals("action.MainFirsh")) {
				getData();

			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		// Closes the helper opened by the last getData call.
		mHelper.close();
	}

	/**
	 * The Android-level callbacks are empty; only the AMapLocation overload does work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// For a fix, finds a matching city name in the city table, shows it, fetches its weather,
		// stops location and saves the city and code to preferences.
		if (location != null) {
			// Any non-null fix sets this, so the timeout in run() stops location only when no fix
			// arrived within 12 seconds. It is cleared again below when the fix matches no city.
			aMapLocation = location;// 判断超时机制
			String district = location.getDistrict();
			String city = location.getCity();
			CityDBHelper mHelper = new CityDBHelper(getApplicationContext());
			List<String> mCityList = new ArrayList<String>();
			CityDBManager mManager = new CityDBManager(getApplicationContext());
			mManager.copyDatabase();
			String sql = "select * from city_table where CITY like ?";
			// Matches on the first two characters of the district and falls back to the city's
			// first two characters when nothing matches. The first matching name is then used. A
			// district or city shorter than two characters is matched against "", which no row has.
			Cursor mCursor = mHelper.getReadableDatabase().rawQuery(sql,
					new String[] { district != null && district.length() > 1 ? district.substring(0, 2) + "%" : "" });
			if (mCursor != null) {
				if (mCursor.moveToNext()) {
					do {
						mCityList.add(mCursor.getString(mCursor.getColumnIndex("CITY")));
					} while (mCursor.moveToNext());
				} else {
					String sql1 = "select * from city_table where CITY like ?";
					mCursor.close();
					mCursor = mHelper.getReadableDatabase().rawQuery(sql1,
							new String[] { city != null && city.length() > 1 ? city.substring(0, 2) + "%" : "" });
					while (mCursor.moveToNext()) {
						mCityList.add(mCursor.getString(mCursor.getColumnIndex("CITY")));
					}
				}
			}
			mCursor.close();
			// A fix that matches no city counts as no fix: run() stops location at the timeout.
			if (mCityList.isEmpty()) {
				aMapLocation = null;
				return;
			}

			// Sets a result carrying the found city, which is read only if this activity was
			// started for a result.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("resultCity", mCityList.get(0));
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			String cityCode = getCityCode(mCityList.get(0));
			mCity.setText(mCityList.get(0));
			mMainCity.setText(mCityList.get(0));
			getWeather(cityCode, mCityList.get(0));
			hiddenLoading();
			// One matched fix ends updates, so later fixes are not processed.
			stopLocation();// 销毁掉定位
			/* 缓存数据 */
			SharedPreferences preferences = getSharedPreferences("city", Context.MODE_APPEND);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("cityCode", cityCode);
			editor.putString("city", mCityList.get(0));
			editor.commit();
		}
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Removes this listener and destroys the proxy, then nulls the field so a second call,
		// such as from run() after a fix, does nothing.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public void run() {
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

}
