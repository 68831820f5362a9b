/*
 * A Dialog that sets its content view in the constructor, so every instance is ready to show at
 * once. The theme goes straight to Dialog and sets the window's look.
 */
package cn.dalsaren.driver.android.view;

import android.app.Dialog;
import android.content.Context;

import cn.dalsaren.driver.R;

/**
 * 加载对话框 --- shows R.layout.dialog_waitingload (a spinner and "加载中…"). Callers pass
 * R.style.Translucent_NoTitle as the theme, then show() and dismiss() it around a request.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_waitingload);
	}

}
