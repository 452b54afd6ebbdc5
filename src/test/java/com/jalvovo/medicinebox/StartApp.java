/*
 * A Robolectric test used as a launcher. It finds the activity the manifest marks as launcher,
 * runs it through setup, and prints the visible view tree of its window, one line per view with
 * class, id name and any text.
 */
package com.jalvovo.medicinebox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the host. It starts the stand-in server, opens the launcher activity named by the
 * manifest and prints what its screen shows. Run by name (see README); surefire does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.device();
		// Limited to this app's package, so only its own launcher entry resolves. If there is
		// none, info is null and the next line throws.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume until it is visible.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		TestSupport.waitFor(() -> true);
		System.out.println("Started " + launcher.getName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view without an id prints an empty name, and children are indented two more spaces per
		// level.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
