// Stand-in for xUtils 2's @Table, written from this app's uses: @Table(name = "...") on the beans DbUtils stores.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * xUtils 2's Table gives name a default and adds execAfterTableCreated; this stub has neither.
	 */
	String name();
}
