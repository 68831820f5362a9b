// Stand-in for xUtils 2's ViewUtils, written from this app's calls: inject(activity) and inject(handler, root)
// set @ViewInject fields (static too) from findViewById and wire @OnClick handlers, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		// Activity.findViewById looks in the window's decor view.
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Looks at the fields and methods declared by the handler's own class. A missing view leaves the field as
	 * it is (null) and wires no listener; a view of the wrong type is logged and the field stays null.
	 */
	public static void inject(final Object handler, View root) {
		// Unlike xUtils 2, whose inject also handles @ContentView and event annotations such as
		// @OnLongClick, this stub reads only @ViewInject fields and @OnClick methods.
		Class<?> type = handler.getClass();
		for (Field field : type.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view = root.findViewById(viewInject.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(handler, view);
			} catch (Exception e) {
				// IllegalArgumentException when the view is not of the field's type
				Log.e(TAG, "cannot inject " + view.getClass().getName() + " into " + type.getName() + "."
						+ field.getName(), e);
			}
		}
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view == null) {
					continue;
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							if (cause instanceof Error) {
								throw (Error) cause;
							}
							throw new RuntimeException(cause);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
