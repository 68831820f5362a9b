/*
 * A bare Dialog subclass that only passes context and theme to Dialog and sets no content view.
 */
package cn.dalsaren.driver.android.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 主页对话框 --- only the type of an unused field in MainActivity.
 */
public class MyDialogMain extends Dialog {

	public MyDialogMain(Context context, int theme) {
		super(context, theme);
	}

}
