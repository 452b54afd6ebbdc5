/*
 * Stand-in for the afinal library (net.tsz.afinal), which no package registry here serves.
 * Written from the app's callers: only the view injection its screens use.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * After each setContentView, every @ViewInject field of the activity's classes (up to this one)
 * gets findViewById(id), and its click / itemClick method is bound as the view's listener.
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	private void initInjectedView() {
		// Fields of every class from the activity's own up to FinalActivity are injected; afinal
		// reads only the activity class's declared fields.
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (inject.click().length() > 0) {
					final String name = inject.click();
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(name, new Class<?>[] { View.class }, v);
						}
					});
				}
				if (inject.itemClick().length() > 0) {
					final String name = inject.itemClick();
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(name, new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
									parent, v, position, id);
						}
					});
				}
			}
		}
	}

	private void invoke(String name, Class<?>[] types, Object... args) {
		try {
			Method method = getClass().getMethod(name, types);
			method.invoke(this, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
