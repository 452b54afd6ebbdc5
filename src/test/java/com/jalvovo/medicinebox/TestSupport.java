/*
 * Gives the Robolectric tests their shared steps. device() must run first in each test so the stub
 * server is up and the app's data directory exists. The other helpers drain the main looper while
 * polling, read the latest dialog or toast, follow a started activity into a freshly built one,
 * and query the app's SQLite database directly. waitFor is the core: next, toast and says all poll
 * through it, so each of them fails with an AssertionError after 15 seconds instead of hanging.
 */
package com.jalvovo.medicinebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalvovo.medicinebox.DB.BoxDBHelper;

import stubserver.StubServer;

/** What the tests and the start share: the stand-in server, the device folder, and waiting for background calls. */
public class TestSupport {

	/** Starts the stand-in server once and makes the app's data folder, which a device already has. */
	public static void device() {
		StubServer.start();
		// mkdirs returns false when the directory already exists, so calling device() in every
		// test's setUp does no harm.
		new File("/data/data/com.jalvovo.medicinebox").mkdirs();
	}

	/** Runs the main looper until the condition holds: the app's web calls post their answers from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 15000 ms of wall-clock time. The condition is checked after each drain
		// and before the deadline, so a condition that is already true returns on the first pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle() runs every task already due on the paused main looper, which is where answers
			// posted from the app's worker threads arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The 20 ms sleep gives background threads time to post between drains; an
				// interrupt is turned into a test failure rather than swallowed.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The message of the error dialog last shown (BaseActivity.showErrorMessage), or null. */
	public static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A latest dialog without an mMessageText view, such as a progress dialog, yields null
		// here instead of a crash.
		TextView t = d == null ? null : d.findViewById(R.id.mMessageText);
		return t == null ? null : t.getText().toString();
	}

	/**
	 * Throws ClassCastException when the view under id is not a TextView, and NullPointerException
	 * when v has no such view.
	 */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The activity that a started next, checked to be c. */
	public static Intent next(Activity a, Class<?> c) {
		// peek leaves the intent queued, so the get on the next line consumes exactly the intent
		// that was waited for.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Only the target class name is compared; extras and flags are left to the caller.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() drives the activity through create, start, post-create, resume and visible, so
		// the returned activity is laid out and clickable.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Builds the activity that from started next, as the app would. */
	public static <T extends Activity> T open(Activity from, Class<T> c) {
		return start(c, next(from, c));
	}

	/** The first column of the query's first row in the app's database, or null. */
	public static String one(String sql, String... args) {
		Cursor c = new BoxDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
		// On a fresh cursor, moveToNext moves to the first row; a query with no rows returns null.
		String s = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return s;
	}

	public static void toast(String text) {
		// Matches the exact text of the latest toast only, so an earlier toast with the same text
		// that is still the latest also satisfies it at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the button and checks the error dialog it brings up. */
	public static void says(View button, String message) {
		// Remembering the previous dialog makes the wait require a new one, so a message left over
		// from an earlier click cannot pass as this click's answer.
		Dialog before = ShadowDialog.getLatestDialog();
		button.performClick();
		// The dialog() check also skips new dialogs that carry no message view.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && dialog() != null);
		// The message must match exactly, and the dialog must still be showing rather than already
		// dismissed.
		assertEquals(message, dialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
