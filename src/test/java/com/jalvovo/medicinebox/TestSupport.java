package com.jalvovo.medicinebox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests and the start share: the stand-in server, the device folder, and waiting for background calls. */
public class TestSupport {

	/** Starts the stand-in server once and makes the app's data folder, which a device already has. */
	public static void device() {
		StubServer.start();
		new File("/data/data/com.jalvovo.medicinebox").mkdirs();
	}

	/** Runs the main looper until the condition holds: the app's web calls post their answers from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
