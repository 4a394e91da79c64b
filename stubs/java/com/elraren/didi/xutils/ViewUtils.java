/*
 * Stands in for ViewUtils of the app's vendored xUtils copy (not in the first commit): fills each field
 * annotated with @ViewInject(id) with findViewById(id) of the given view.
 */
package com.elraren.didi.xutils;

import android.view.View;

import com.elraren.didi.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	/** 注入 target 中带 @ViewInject 的字段 */
	public static void inject(Object target, View view) {
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			field.setAccessible(true);
			try {
				field.set(target, view.findViewById(inject.value()));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
