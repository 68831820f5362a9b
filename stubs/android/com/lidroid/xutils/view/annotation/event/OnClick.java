// Stand-in for xUtils 2's @OnClick, written from this app's uses: @OnClick(id) and @OnClick({ids}) on
// void m(View) handlers, wired by ViewUtils.inject.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/**
	 * xUtils 2's OnClick also has parentId, which this stub lacks.
	 */
	int[] value();
}
