/*
 * Tests the main box screen and the city picker against the app's real database. Location updates
 * and geocoder answers are fed through Robolectric shadows, and weather comes from the stub
 * server. main() builds BoxMainActivity and drains the looper so its first load and posted UI work
 * are done. menu() reaches the private weather menu by reflection, and fix() feeds a location to
 * whichever activity holds an aMapLocManager. A city pick goes through selectCity and then choose,
 * which hands SelectCityActivity's result back to the main screen.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.one;
import static com.jalvovo.medicinebox.TestSupport.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.TestSupport;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BoxMainActivityTest {
	private Context app;

	@Before
	public void setUp() {
		TestSupport.device();
		app = RuntimeEnvironment.getApplication();
	}

	private SQLiteDatabase db() {
		// A fresh writable helper on each call; rows inserted before main() are what the screen's
		// first load reads.
		return new BoxDBHelper(app).getWritableDatabase();
	}

	private BoxMainActivity main() {
		BoxMainActivity a = Robolectric.buildActivity(BoxMainActivity.class).setup().get();
		// A further drain runs work that setup posted back to the looper.
		shadowOf(getMainLooper()).idle();
		return a;
	}


	private static View menu(BoxMainActivity a) {
		// Reads the private field mMenu by name, so renaming it breaks these tests at run time,
		// not at compile time.
		return ReflectionHelpers.getField(a, "mMenu");
	}

	/**
	 * Every reverse lookup is made to return one address with the given city and district. A
	 * network location stamped with the current time is then simulated, and the looper is drained
	 * so the activity's listener has run before the caller asserts.
	 */
	private void fix(Activity a, String city, String district) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setSubLocality(district);
		// The geocoder is reached through the activity's aMapLocManager field and that object's
		// geocoder field, both private and named here.
		Geocoder g = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "aMapLocManager"), "geocoder");
		((ShadowGeocoder) Shadow.extract(g)).setFromLocation(Collections.singletonList(address));
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(getMainLooper()).idle();
	}

	private SelectCityActivity selectCity(BoxMainActivity a) {
		menu(a).findViewById(R.id.mCityLayout).performClick();
		// get consumes the intent, so a later call sees only activities started after this one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectCityActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SelectCityActivity.class, i).setup().get();
	}

	private void choose(BoxMainActivity a, SelectCityActivity s) {
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// Delivers the picker's result intent to the main screen as the answer to the request it
		// started for SelectCityActivity.
		shadowOf(a).receiveResult(new Intent(a, SelectCityActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				Activity.RESULT_OK, shadowOf(s).getResultIntent());
	}

	/**
	 * Joins the box names of the gallery children currently laid out, in screen order, separated
	 * by single spaces.
	 */
	private static String gallery(BoxMainActivity a) {
		ViewGroup g = a.findViewById(R.id.listView1);
		String s = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			s += text(g.getChildAt(i), R.id.mBoxName) + " ";
		}
		return s.trim();
	}

	/** Job 1: the first start makes the database once (24 western, then 26 Chinese system boxes) and shows the three standing boxes, the selected one named. */
	@Test
	public void start() {
		BoxMainActivity a = main();
		// One query returns the total, the type-1 count, the type-2 count and the isSystem sum: 50
		// = 24 + 26, and an isSystem sum of 50 across 50 rows means every row is a system box when
		// each holds 1.
		assertEquals("50 24 26 50", one("SELECT count(*) || ' ' || sum(types = ?) || ' ' || sum(types = ?) || ' ' || sum(isSystem) FROM category", "1", "2"));
		// Id 25 is the first Chinese box, so ids 1-24 went to the western boxes made before it.
		assertEquals("内科解表类 25 2 0", one("SELECT name || ' ' || id || ' ' || types || ' ' || isSelect FROM category WHERE id = ?", "25"));
		// _id 24 is the last western box, which confirms the western batch was inserted first.
		assertEquals("其他 24 1", one("SELECT name || ' ' || id || ' ' || types FROM category WHERE _id = ?", "24"));
		assertEquals("呼吸系统,外科用药,消化系统", one("SELECT group_concat(name) FROM category WHERE isSelect = ?", "1"));
		// The gallery order differs from the database order; the named box is the one selected in
		// the middle.
		assertEquals("消化系统 呼吸系统 外科用药", gallery(a));
		assertEquals("呼吸系统", a.mBoxName.getText().toString());
		assertEquals("支气管炎、肺炎、支气管扩张、哮喘、肺结核、肺脓肿", a.mBoxDescribe.getText().toString());
	}

	/** Job 2: tapping a box opens it with its drugs (a row's dates read with no cursor left open); an empty box shows the empty-box picture. */
	@Test
	public void openBox() {
		SQLiteDatabase d = db();
		d.execSQL("INSERT INTO drug(id, showName, companyName, OTC) VALUES (?, ?, ?, ?)", new Object[] { 101, "盐酸氨溴索片", "华润制药", "1" });
		d.execSQL("INSERT INTO category_drug(category_id, drug_id) VALUES (?, ?)", new Object[] { 1, 101 });
		// The arrival date is 149 days ahead, so the row progress is (300 - 149) / 300 = 50.3 %,
		// shown as 50.
		String end = LocalDate.now().plusDays(149).toString();
		d.execSQL("INSERT INTO drug_date(drug_id, type, arrive_manufacture_date) VALUES (?, ?, ?)", new Object[] { 101, 2, end });
		BoxMainActivity a = main();
		AdapterView<?> g = a.findViewById(R.id.listView1);
		int p = g.getSelectedItemPosition();
		// Clicking the selected item opens that box; its position is reused below to reach its
		// neighbour.
		g.performItemClick(g.getSelectedView(), p, 0);
		BoxInfoActivity box = Robolectric.buildActivity(BoxInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("呼吸系统", box.mName.getText().toString());
		assertEquals("支气管炎、肺炎、支气管扩张、哮喘、肺结核、肺脓肿", box.mSymptom.getText().toString());
		View row = box.mDrugList.getAdapter().getView(0, null, box.mDrugList);
		// ShadowCloseGuard records resources that were never closed; no recorded stack mentions
		// getDate, so reading the row's dates closed its cursor.
		assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("getDate")));
		assertEquals("盐酸氨溴索片", text(row, R.id.mDrugName));
		assertEquals("华润制药", text(row, R.id.companyName));
		assertEquals(R.drawable.ic_isotc_true, shadowOf(((ImageView) row.findViewById(R.id.isOtc)).getDrawable()).getCreatedFromResId());
		assertEquals(end, text(row, R.id.mEnd));
		assertEquals(50, ((ProgressBar) row.findViewById(R.id.mSeek)).getProgress());
		assertEquals(View.GONE, box.mKong.getVisibility());
		// Position p + 1 with no view opens the neighbouring box, which has no drugs.
		g.performItemClick(null, p + 1, 0);
		box = Robolectric.buildActivity(BoxInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("外科用药", box.mName.getText().toString());
		assertEquals(View.VISIBLE, box.mKong.getVisibility());
	}

	/** Job 3: a user's box dropped on the delete bar leaves, and the next long press shows the bar again; a standing box is refused. */
	@Test
	public void removeBox() {
		db().execSQL("INSERT INTO category(id, name, intro, path, types, isSelect, isSystem) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 1051, "我的药箱", "家中常用", 2130837541, 2, 1, 2 });
		BoxMainActivity a = main();
		View g = a.findViewById(R.id.listView1);
		View menuBar = a.findViewById(R.id.menu);
		assertEquals("我的药箱", a.mBoxName.getText().toString());
		longPress(g);
		assertEquals(View.VISIBLE, menuBar.getVisibility());
		View bar = a.findViewById(R.id.delimg);
		int[] at = new int[2], to = new int[2];
		g.getLocationInWindow(at);
		bar.getLocationInWindow(to);
		// y is the delete bar's centre in the gallery's own coordinates. For example, a gallery at
		// window y 300 and a bar at 1000 with height 80 give 1000 - 300 + 40 = 740.
		float y = to[1] - at[1] + bar.getHeight() / 2f;
		// The touch moves onto the bar and is released there, which is the drop.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(getMainLooper()).idle();
		// The drop only clears isSelect; the category row itself stays.
		assertEquals("0", one("SELECT isSelect FROM category WHERE id = ?", "1051"));
		assertFalse(gallery(a).contains("我的药箱"));
		assertEquals(View.GONE, menuBar.getVisibility());
		longPress(g);
		assertEquals(View.VISIBLE, menuBar.getVisibility());
		// With a standing box selected, clicking the bar is refused by a toast and the three
		// selected boxes remain.
		a.findViewById(R.id.delimg).performClick();
		assertEquals("常备药箱不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals("3", one("SELECT count(*) FROM category WHERE isSelect = ?", "1"));
	}

	private static void longPress(View g) {
		View v = ((AdapterView<?>) g).getSelectedView();
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, 0));
		// The clock is advanced 100 ms past the long-press timeout so the pending long-press
		// callback runs; no UP event is sent.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
	}

	/** Job 4: the weather menu loads from the cached city: temperature, AQI and the advice lines. */
	@Test
	public void weatherMenu() {
		// commit writes synchronously, so the cached city code and name are in place before the
		// screen reads them.
		app.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("cityCode", "101010100").putString("city", "北京").commit();
		BoxMainActivity a = main();
		View m = menu(a);
		// The advice line is awaited because the weather answer arrives from another thread.
		TestSupport.waitFor(() -> text(m, R.id.mAdvise).length() > 0);
		a.mRight.performClick();
		// isShown requires the menu and all its parents to be visible, which proves the click
		// opened it.
		assertTrue(m.findViewById(R.id.mCityLayout).isShown());
		assertEquals("14℃", text(m, R.id.mTemperature));
		assertTrue(text(m, R.id.mPM).startsWith("AQI：87"));
		assertEquals("14℃", a.mMainWeather.getText().toString());
		assertEquals("空气质量良好，可以正常户外活动", text(m, R.id.mAdvise));
		assertEquals("天气凉爽，宜吃山药、红枣，注意保暖", text(m, R.id.mStandby));
		assertEquals(View.VISIBLE, m.findViewById(R.id.iconStandby).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.iconHazeFence).getVisibility());
		// Both the menu and the main title show the cached city name.
		assertEquals("北京 北京", text(m, R.id.mCity) + " " + a.mMainCity.getText());
	}

	/** A fix matching no city is passed over; a location fix (district unknown, so the city's name) loads and caches the city; AQI over 100 shows haze advice over drugs; an unknown city clears the AQI. */
	@Test
	public void locationFixAndAdviceBranches() {
		BoxMainActivity none = main();
		fix(none, "伦敦", "西敏");
		// A location whose city matches no known city leaves the main city title empty.
		assertEquals("", none.mMainCity.getText().toString());
		BoxMainActivity a = main();
		View m = menu(a);
		// The city loses its trailing 市, and the district is not used for the title.
		fix(a, "沈阳市", "皇姑区");
		assertEquals("沈阳", text(m, R.id.mCity));
		assertEquals("沈阳", a.mMainCity.getText().toString());
		TestSupport.waitFor(() -> text(m, R.id.mHazeFence).length() > 0);
		assertEquals("-8℃", text(m, R.id.mTemperature));
		assertTrue(a.mMainAQI.getText().toString().startsWith("AQI：213"));
		assertEquals("雾霾防护", text(m, R.id.iconHazeFence));
		// The location also caches the matched city's code in the "city" preferences.
		assertEquals("101070101", app.getSharedPreferences("city", 0).getString("cityCode", null));
		SelectCityActivity s = selectCity(a);
		// The picker is closed without a choice, and a result naming Lhasa is delivered by hand
		// instead.
		s.finish();
		shadowOf(a).receiveResult(new Intent(a, SelectCityActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				Activity.RESULT_OK, new Intent().putExtra("resultCity", "拉萨"));
		// For that city the AQI line is expected to end up empty.
		TestSupport.waitFor(() -> a.mMainAQI.getText().length() == 0);
		assertEquals("拉萨", text(m, R.id.mCity));
	}

	/** Job 5: the hot cities, a prefix search, and the chosen city's weather on the main screen. */
	@Test
	public void chooseCity() {
		BoxMainActivity a = main();
		SelectCityActivity s = selectCity(a);
		// With no search text, the picker lists 32 hot cities.
		assertEquals(32, s.mCitys.getAdapter().getCount());
		s.mCityName.setText("南");
		// Setting the text filters at once; these three cities start with 南.
		assertEquals("南京 南昌 南宁", items(s.mCitys));
		// Clearing the search first restores the hot list, so position 1 below refers to it.
		s.mCityName.setText("");
		s.mCitys.performItemClick(null, 1, 1);
		choose(a, s);
		View m = menu(a);
		assertEquals("上海", a.mMainCity.getText().toString());
		TestSupport.waitFor(() -> text(m, R.id.mHazeFence).length() > 0);
		assertEquals("34℃", a.mMainWeather.getText().toString());
		assertTrue(text(m, R.id.mPM).startsWith("AQI：28"));
		// A low AQI with hot weather shows the recommended-drugs heading instead of haze advice.
		assertEquals("推荐备药", text(m, R.id.iconHazeFence));
		assertTrue(text(m, R.id.mHazeFence).contains("藿香正气水"));
		s = selectCity(a);
		// Position 5 of the hot list is Changchun; its cooler weather hides the drugs icon and
		// empties that line.
		s.mCitys.performItemClick(null, 5, 5);
		choose(a, s);
		TestSupport.waitFor(() -> text(m, R.id.mStandby).startsWith("天气凉爽"));
		assertEquals("长春 4℃", text(m, R.id.mCity) + " " + a.mMainWeather.getText());
		assertEquals(View.GONE, m.findViewById(R.id.iconHazeFence).getVisibility());
		assertEquals("", text(m, R.id.mHazeFence));
	}

	private static String items(GridView g) {
		String s = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Items are appended through their string form, space-separated.
			s += g.getAdapter().getItem(i) + " ";
		}
		return s.trim();
	}

	/** SelectCityActivity: no match keeps the list, empty text restores the hot cities; the location button times out (spinner hidden), then a fix returns its district. */
	@Test
	public void selectCityRules() {
		BoxMainActivity a = main();
		SelectCityActivity s = selectCity(a);
		s.mCityName.setText("浦");
		s.mCityName.setText("浦西");
		// A search that matches nothing keeps the previous matches rather than emptying the list.
		assertEquals("浦东", items(s.mCitys));
		s.mCityName.setText("");
		assertEquals(32, s.mCitys.getAdapter().getCount());
		s.btnLocation.performClick();
		// Advancing 12 s passes the location timeout: a retry toast appears and the progress
		// dialog is hidden.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("定位失败，请重试。", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		s.btnLocation.performClick();
		fix(s, "北京市", "海淀区");
		// The district loses its trailing 区 and is returned as the result.
		assertEquals("海淀", shadowOf(s).getResultIntent().getStringExtra("resultCity"));
		assertTrue(s.isFinishing());
		// a fix that matches no city counts as none, so the timeout ends it; an empty district falls back to the city
		s = selectCity(a);
		s.btnLocation.performClick();
		fix(s, "伦敦", "西敏");
		// A location that matches no city is ignored, so only the timeout ends the wait and the
		// picker stays open.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertFalse(s.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		s = selectCity(a);
		s.btnLocation.performClick();
		fix(s, "上海市", "");
		// An empty district makes the city name, without 市, the result.
		assertEquals("上海", shadowOf(s).getResultIntent().getStringExtra("resultCity"));
	}

	/** Job 31: back closes an open weather menu; with it closed, back asks for a second press, reset after 2 s. */
	@Test
	public void leave() {
		BoxMainActivity a = main();
		a.mRight.performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only closes the open menu and shows no toast.
		a.dispatchKeyEvent(back);
		assertFalse(menu(a).findViewById(R.id.mCityLayout).isShown());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出U药箱", ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms passes the 2 s window, so the next press only warns again. reset clears
		// the recorded toast so that the assertion sees a new one.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出U药箱", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Lets the pending reset for the last press run before the test ends.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
	}
}
