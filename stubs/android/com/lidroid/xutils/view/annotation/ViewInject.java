// Stand-in for xUtils 2's @ViewInject, written from this app's uses: @ViewInject(R.id.x) on (also static) fields,
// read by ViewUtils.inject.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * xUtils 2's ViewInject also has parentId, which this stub lacks.
	 */
	int value();
}
