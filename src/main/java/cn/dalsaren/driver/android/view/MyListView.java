/*
 * A ListView whose only change is in onMeasure. It replaces the height spec it is given and keeps
 * the width spec.
 */
package cn.dalsaren.driver.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView --- measures every row, so the list takes the height of all its rows
 * and can sit inside a ScrollView without scrolling on its own.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes ListView measure all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec, whose top two bits
		// hold the mode. A larger size would spill into those bits and corrupt AT_MOST.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
