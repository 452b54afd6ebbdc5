/*
 * Covers the box detail list, the box manager and the add and edit screens against the real
 * database, seeding rows with raw SQL through the db handle opened in setUp. slide() swipes a row
 * sideways to expose its delete and edit buttons, count() runs scalar queries, and add() fills in
 * and submits AddBoxActivity. The signed-in path also checks what the stub server stored for
 * insertMyBox.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.dialog;
import static com.jalvovo.medicinebox.TestSupport.says;
import static com.jalvovo.medicinebox.TestSupport.text;
import static com.jalvovo.medicinebox.ui.DrugDatesTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.TestSupport;
import com.jalvovo.medicinebox.entity.Box;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BoxesTest {
	private Application ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		TestSupport.device();
		ctx = RuntimeEnvironment.getApplication();
		db = new BoxDBHelper(ctx).getWritableDatabase();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long count(String sql, Object... args) {
		String[] s = new String[args.length];
		// Every argument is turned into a string for binding; longForQuery returns the first
		// column of the first row.
		for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
		return DatabaseUtils.longForQuery(db, sql, s);
	}



	private static View slide(ListView list, int pos) {
		idle();
		// Converts the adapter position to a child index by subtracting the first visible
		// position, so the row must be on screen.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The swipe starts 10 px inside the right edge and moves left. For example, a 480 px list
		// goes from 470 through 370 to 170.
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[][] ev = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
		// All four events share one timestamp; the row must end scrolled open, or the assertion
		// fails.
		for (int[] e : ev) list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], x - e[1], y, 0));
		assertTrue(row.getScrollX() > 0);
		return row;
	}

	private BoxInfoActivity boxInfo() {
		// Opens box 1 with its name, plus a placeholder intro that no test reads.
		Intent i = new Intent(ctx, BoxInfoActivity.class).putExtra("id", 1).putExtra("name", "呼吸系统").putExtra("intro", "i");
		return Robolectric.buildActivity(BoxInfoActivity.class, i).setup().get();
	}

	private static String names(ListView list, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(((Box) list.getAdapter().getItem(i)).getName()).append(' ');
		return b.toString().trim();
	}

	private AddBoxActivity add(Intent i, String name, String intro) {
		AddBoxActivity a = Robolectric.buildActivity(AddBoxActivity.class, i).setup().get();
		a.mBoxName.setText(name);
		a.mBoxIntro.setText(intro);
		a.btnRight.performClick();
		idle();
		return a;
	}

	// Job 20: slide a drug's row open, 删除: the link goes, the drug stays, the list reloads.
	@Test
	public void removeDrugFromBox() {
		// Two drugs are linked to box 1; row 0 turns out to be drug 8, so the list puts the higher
		// id first.
		db.execSQL("INSERT INTO drug(id,showName,OTC) VALUES(?,?,?),(?,?,?)", new Object[] {7, "甲药", "1", 8, "乙药", "0"});
		db.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?),(?,?)", new Object[] {1, 7, 1, 8});
		BoxInfoActivity a = boxInfo();
		slide(a.mDrugList, 0).findViewById(R.id.delete).performClick();
		idle();
		// Only the box link is removed; the drug row remains in the drug table.
		assertEquals(0, count("SELECT count(*) FROM category_drug WHERE drug_id=?", 8));
		assertEquals(1, count("SELECT count(*) FROM drug WHERE id=?", 8));
		assertEquals(1, a.mDrugList.getAdapter().getCount());
		assertEquals("甲药", text(a.mDrugList.getChildAt(0), R.id.mDrugName));
	}

	// BoxInfoActivity's rows: the nearest expiry of two or three dates; progress = (300 - days left) percent of 300, 0 beyond 300 days.
	@Test
	public void boxRowsExpiryProgress() {
		db.execSQL("INSERT INTO drug(id,showName,OTC) VALUES(?,?,?),(?,?,?),(?,?,?),(?,?,?)", new Object[] {6, "a", "1", 7, "b", "1", 8, "c", "1", 9, "d", "1"});
		db.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?),(?,?),(?,?),(?,?)", new Object[] {1, 6, 1, 7, 1, 8, 1, 9});
		String sql = "INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES(?,?,?,?,?)";
		// Drug 7 has arrivals 400 and 500 days ahead; drug 8 has a manufacture date 300 days ago
		// with expiration 1 and an arrival 200 ahead; drug 9 has arrivals 100 ahead and 10 past,
		// plus a manufacture date 100 ago; drug 6 has no dates.
		Object[][] rows = {{7, 2, null, 0, day(400)}, {7, 2, null, 0, day(500)}, {8, 1, day(-300), 1, null}, {8, 2, null, 0, day(200)},
				{9, 2, null, 0, day(100)}, {9, 2, null, 0, day(-10)}, {9, 1, day(-100), 2, null}};
		for (Object[] r : rows) db.execSQL(sql, r);
		ListView list = boxInfo().mDrugList;
		// Rows run 9, 8, 7, 6. Drug 9's nearest date is 10 days past, giving 310/300, shown as
		// 100. Drug 8's end is one year after manufacture, about 65 days left, so (300 - 65) / 300
		// = 78. Drug 7 has 400 days left, shown as 0. Drug 6 has empty dates and 0.
		String[] want = {" " + day(-10) + " 100", day(-300) + " " + LocalDate.parse(day(-300)).plusYears(1) + " 78", " " + day(400) + " 0", "  0"};
		for (int i = 0; i < 4; i++) {
			View r = list.getAdapter().getView(i, null, list);
			assertEquals(want[i], text(r, R.id.mStart) + " " + text(r, R.id.mEnd) + " " + ((ProgressBar) r.findViewById(R.id.mSeek)).getProgress());
		}
	}

	// Job 21: tabs with the standing three first; select marks; slide open: 删除 and 编辑 for system and user boxes.
	@Test
	public void manageBoxes() {
		// The user box is a western box (types 1), not selected, with isSystem 2.
		db.execSQL("INSERT INTO category(id,name,intro,path,types,isSelect,isSystem) VALUES(?,?,?,?,?,?,?)", new Object[] {2001, "我的药箱", "自备", 2130837541, 1, 0, 2});
		AllocationBoxActivity a = Robolectric.buildActivity(AllocationBoxActivity.class).setup().get();
		ListView list = a.mBoxList;
		// The standing three come first, then the user box; the 25 rows are 24 western boxes plus
		// the new one.
		assertEquals("呼吸系统 外科用药 消化系统 我的药箱", names(list, 4));
		assertEquals(25, list.getAdapter().getCount());
		a.mChDrug.performClick();
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("内科解表类", names(list, 1));
		a.mWesternDrug.performClick();
		// Switching tabs reloads the list; draining the looper lays out rows before getChildAt is
		// used.
		idle();
		View standing = list.getChildAt(0).findViewById(R.id.mBtnSelect), mine = list.getChildAt(3).findViewById(R.id.mBtnSelect);
		mine.performClick();
		assertEquals(1, count("SELECT isSelect FROM category WHERE id=?", 2001));
		mine.performClick();
		// Each click on the user box's mark toggles isSelect.
		assertEquals(0, count("SELECT isSelect FROM category WHERE id=?", 2001));
		standing.performClick();
		// Clicking a standing box's mark leaves it selected.
		assertEquals(1, count("SELECT isSelect FROM category WHERE id=?", 1));

		View row = slide(list, 0);
		row.findViewById(R.id.delete).performClick();
		assertEquals("常备药箱不能删除", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.bianji).performClick();
		assertEquals("系统药箱不可编辑", ShadowToast.getTextOfLatestToast());
		// Both refusals leave the standing box in place.
		assertEquals(1, count("SELECT count(*) FROM category WHERE id=?", 1));
		row = slide(list, 3);
		row.findViewById(R.id.bianji).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(UpdateBoxActivity.class.getName(), edit.getComponent().getClassName());
		// boxId is read with get, so its stored type is not checked here.
		assertEquals("2001 我的药箱 自备", edit.getExtras().get("boxId") + " " + edit.getStringExtra("boxName") + " " + edit.getStringExtra("boxIntro"));
		row.findViewById(R.id.delete).performClick();
		// Unlike a drop on the main screen, deleting here removes the category row itself, and the
		// list falls back to 24.
		assertEquals(0, count("SELECT count(*) FROM category WHERE id=?", 2001));
		assertEquals(24, list.getAdapter().getCount());
		// the two select marks and 删除 each tell the main screen to reload
		assertEquals(3, shadowOf(ctx).getBroadcastIntents().stream().filter(i -> "action.MainFirsh".equals(i.getAction())).count());
	}

	// Job 22: signed out a local box (highest _id + 1000); empty fields refused; UpdateBoxActivity saves edits.
	@Test
	public void newBoxSignedOutAndEdit() {
		AllocationBoxActivity all = Robolectric.buildActivity(AllocationBoxActivity.class).setup().get();
		all.btnAddBox.performClick();
		Intent i = shadowOf(all).getNextStartedActivity();
		// With both fields empty, the name is checked first.
		AddBoxActivity a = add(i, "", "");
		assertEquals("您还未输入药箱的名称", dialog());
		a.mBoxName.setText("旅行药箱");
		says(a.btnRight, "您还未输入药箱的简介");
		// Computed before adding, since the insert raises max(_id). On a fresh database holding 50
		// system rows, the new box gets id 1050.
		long id = count("SELECT max(_id) FROM category") + 1000;
		// The same intent builds a new AddBoxActivity; the box lands in types 1 and is selected.
		a = add(i, "旅行药箱", "出差带");
		assertTrue(a.isFinishing());
		assertEquals(id, count("SELECT id FROM category WHERE name=? AND types=? AND isSelect=?", "旅行药箱", 1, 1));
		// The manager, still open, reloads to show 25 rows.
		assertEquals(25, all.mBoxList.getAdapter().getCount());

		Intent e = new Intent(ctx, UpdateBoxActivity.class).putExtra("boxId", (int) id).putExtra("boxName", "旅行药箱").putExtra("boxIntro", "出差带");
		UpdateBoxActivity u = Robolectric.buildActivity(UpdateBoxActivity.class, e).setup().get();
		assertEquals("旅行药箱", u.mBoxName.getText().toString());
		u.mBoxName.setText("");
		says(u.btnRight, "您还未输入药箱名称");
		u.mBoxName.setText("出差药箱");
		u.mBoxIntro.setText("");
		says(u.btnRight, "您还未输入药箱简介");
		u.mBoxIntro.setText("常带");
		u.btnRight.performClick();
		idle();
		assertTrue(u.isFinishing());
		// The edit keeps the id and replaces both name and intro.
		assertEquals(1, count("SELECT count(*) FROM category WHERE id=? AND name=? AND intro=?", id, "出差药箱", "常带"));
		assertTrue(names(all.mBoxList, 25).contains("出差药箱"));
	}

	// Job 22: signed in the box is made through insertMyBox and stored under its id; an unknown user: 服务器异常.
	@Test
	public void newBoxSignedIn() {
		Intent i = new Intent(ctx, AddBoxActivity.class).putExtra("boxTypes", 2);
		// Saving a user id makes AddBoxActivity take the server path.
		SharedPreferencesHelp.saveUserId(ctx, "1", "13800138000", "123456");
		AddBoxActivity a = add(i, "家庭药箱", "家用");
		// insertMyBox is answered on another thread, so the test polls until the screen finishes
		// itself.
		TestSupport.waitFor(a::isFinishing);
		List<Map<String, String>> sent = StubServer.stored("insertMyBox");
		Map<String, String> m = sent.get(sent.size() - 1);
		assertEquals("家庭药箱 1 1 家用", m.get("category") + " " + m.get("userId") + " " + m.get("struts") + " " + m.get("intro"));
		// The id the app sent to the server is the id stored for the local row.
		assertEquals(m.get("id"), "" + count("SELECT id FROM category WHERE name=? AND types=?", "家庭药箱", 2));
		// Server code path: an id the server does not know draws the error dialog, and nothing is
		// stored.
		SharedPreferencesHelp.saveUserId(ctx, "999999", "x", "x");
		add(i, "空箱", "无");
		TestSupport.waitFor(() -> "服务器异常".equals(dialog()));
		assertEquals(0, count("SELECT count(*) FROM category WHERE name=?", "空箱"));
		// no network: no loading spinner left that nothing would hide
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		add(i, "断网箱", "无");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
