/*
 * Robolectric tests for the screens reached from MineActivity, which setUp builds fresh for each
 * test: feedback, drug error reports, the about and terms pages, recommended apps and the update
 * check. Submissions are checked through the parameters StubServer.stored recorded, matched on a
 * text made unique with System.nanoTime. The update tests change the stub server's published build
 * and restore it in a finally block, so later tests see no newer build.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.open;
import static com.jalvovo.medicinebox.TestSupport.says;
import static com.jalvovo.medicinebox.TestSupport.toast;
import static com.jalvovo.medicinebox.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	private MineActivity mine;

	@Before
	public void setUp() {
		TestSupport.device();
		mine = Robolectric.buildActivity(MineActivity.class).setup().get();
	}

	/**
	 * True if any recorded request for the method has the given value under the key.
	 */
	private static boolean stored(String method, String key, String value) {
		return StubServer.stored(method).stream().anyMatch(j -> value.equals(j.get(key)));
	}

	// job 27: 意见反馈 stores the text; empty text refused
	@Test
	public void feedback() {
		mine.btnFeedback.performClick();
		FeedbackActivity fb = open(mine, FeedbackActivity.class);
		says(fb.btnRight, "请输入您的反馈意见");
		// The time suffix keeps this run's text apart from any recorded earlier.
		String text = "希望增加用药提醒" + System.nanoTime();
		fb.mBackText.setText(text);
		fb.btnRight.performClick();
		toast("您的意见已提交，感谢的您的意见");
		assertTrue(fb.isFinishing());
		assertTrue(stored("insertAdvice", "content", text));
	}

	// job 27: a drug's 纠错 stores the report; empty text refused
	@Test
	public void errorReport() {
		Intent i = new Intent(mine, DrugInfoNotBoxActivity.class).putExtra("drugId", "101");
		DrugInfoNotBoxActivity drug = Robolectric.buildActivity(DrugInfoNotBoxActivity.class, i).setup().get();
		// The error button is used only after the drug's name has loaded, since the report screen
		// shows that name.
		waitFor(() -> drug.mDrugName.getText().length() > 0);
		drug.btnError.performClick();
		ErrorCorrectionActivity err = open(drug, ErrorCorrectionActivity.class);
		assertEquals("盐酸氨溴索片", err.mName.getText().toString());
		says(err.mBtnDone, "您还未输入药品具体错误信息");
		String text = "用法用量有误" + System.nanoTime();
		err.mErrorInfo.setText(text);
		err.mContact.setText("13800138000");
		err.mBtnDone.performClick();
		toast("药品具体错误信息提交成功");
		assertTrue(err.isFinishing());
		Map<String, String> j = StubServer.stored("insertDrugError").stream().filter(m -> text.equals(m.get("wrong")))
				.findFirst().get();
		// The id is stored with a decimal part, so it is compared as a number with zero tolerance.
		assertEquals(101, Double.parseDouble(j.get("drugId")), 0);
		assertEquals("13800138000", j.get("mobile"));
	}

	// job 28: 关于 and register's 用户服务 load their pages
	@Test
	public void aboutAndTerms() {
		mine.btnAbout.performClick();
		AboutActivity about = open(mine, AboutActivity.class);
		assertEquals("http://www.app.example/mobliepages/medicinechest_about.html", shadowOf(about.web).getLastLoadedUrl());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.mUserService.performClick();
		UserServicesActivity terms = open(reg, UserServicesActivity.class);
		assertEquals("http://www.service.example/mobliepages/medicinechest_provision.html",
				shadowOf(terms.web).getLastLoadedUrl());
	}

	// job 29: 推荐应用 lists getApply's apps; a tap shows the panel whose download opens the app's address
	@Test
	public void recommendedApps() {
		mine.btnRecommend.performClick();
		RecommendActivity rec = open(mine, RecommendActivity.class);
		ListView list = rec.mList;
		// The adapter is set only after the app list arrives, so the test waits for it.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("用药提醒", ((TextView) row.findViewById(R.id.mAppName)).getText().toString());
		list.performItemClick(row, 1, 1);
		assertEquals(View.VISIBLE, rec.mShow.getVisibility());
		assertEquals("用药提醒", ((TextView) rec.mShow.findViewById(R.id.mAppName)).getText().toString());
		rec.mShow.findViewById(R.id.mAppDownload).performClick();
		Intent view = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.appstore.example/apps/remind.apk", view.getDataString());
		// Download opens the app's address in a view intent and hides the panel.
		assertEquals(View.GONE, rec.mShow.getVisibility());
		// Icons load asynchronously into both the row and the panel, so the test waits for both.
		waitFor(() -> ((ImageView) row.findViewById(R.id.mAppIcon)).getDrawable() != null
				&& ((ImageView) rec.mShow.findViewById(R.id.mAppIcon)).getDrawable() != null);
	}

	// job 30: silent at start; Mine's 检查更新 says there is no newer build
	@Test
	public void noNewerBuild() throws Exception {
		BoxMainActivity main = Robolectric.buildActivity(BoxMainActivity.class).setup().get();
		main.mBtnMe.performClick();
		MineActivity mine = open(main, MineActivity.class);
		mine.btnGetVerson.performClick();
		toast("当前已是最新版本");
		// The pause gives the start-up check time to finish, so the single toast and the missing
		// dialog show that it stayed silent.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// job 30: a newer build: the dialog, then the download and the installer
	@Test
	public void newerBuild() throws Exception {
		// Publishing build 2 makes the installed build older, so the check offers an update.
		StubServer.publishBuild(2, "1.1", "修复扫码问题");
		try {
			mine.btnGetVerson.performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本1.1", shadowOf(d).getTitle().toString());
			assertEquals("修复扫码问题", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The installer starts only after the download finishes, so the test waits for it.
			waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
			Intent install = shadowOf(mine).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("stand-in build 2 (1.1)\n", Files.readString(Path.of(install.getData().getPath())));
		} finally {
			// Build 1 is restored even when an assertion fails, so the other tests still see no
			// newer build.
			StubServer.publishBuild(1, "1.0", "首个版本：药箱、扫码、搜索和天气");
		}
	}
}
