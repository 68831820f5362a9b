/*
 * Shows an order notice that can appear over the lock screen and turn the screen on. Tapping the
 * text opens OrderFormInfo for the orderid from the launching intent, passes isFromQdActivity
 * along, and closes this screen. Back closes it too; when the screen was launched with
 * isFromQdActivity true, Back first calls QdFragment.autoRefresh.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.dalsaren.driver.android.fragment.QdFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 锁屏时，中单提醒
 * 
 */
public class ZhongDanRemind extends Activity {
	/**
	 * Read from the launching intent; it is 0 when the extra is absent.
	 */
	private long orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zdtz);
		ViewUtils.inject(this);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode(); // 判断是否锁屏
		// The window flags are added only while the keyguard is up, so an unlocked device shows
		// this as an ordinary screen.
		if (flag) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		orderid = getIntent().getLongExtra("orderid", 0);
		Log.i("info", "中单提醒界面--orderid----------》" + orderid);
	}

	@OnClick(R.id.text_value)
	public void onClick(View view) {
		Intent intent = new Intent(this, OrderFormInfo.class);
		intent.putExtra("orderid", orderid);
		// Passes finish as false, and forwards the launcher's isFromQdActivity (false if absent).
		intent.putExtra("finish", false);
		intent.putExtra("isFromQdActivity",
				getIntent().getBooleanExtra("isFromQdActivity", false));
		startActivity(intent);
		this.finish();

	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			boolean fromQdActivity = getIntent().getBooleanExtra("isFromQdActivity",
					false);
			Log.e("info", "中单界面回退键istrue" + fromQdActivity);
			// autoRefresh runs only on Back. Tapping the text goes to OrderFormInfo without it.
			if (fromQdActivity) {
				QdFragment.autoRefresh();
				Log.e("info", "中单界面回退键istrue// 自动刷新" + fromQdActivity);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
