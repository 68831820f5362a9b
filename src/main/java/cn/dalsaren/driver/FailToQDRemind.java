/*
 * A notice shown when an order grab fails; it turns the screen on and shows over the lock screen
 * if the device is locked. Both the confirm button and the back key close it. Before closing, each
 * first calls QdFragment.autoRefresh() when the launching intent set isFromQdActivity.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.dalsaren.driver.android.fragment.QdFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 抢单失败，请重试
 */
public class FailToQDRemind extends Activity {

	private boolean fromQdActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qdsb);
		ViewUtils.inject(this);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
		//先判断是否在锁屏状态 
		if(flag){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		// Defaults to false, so without the extra neither exit path refreshes.
		fromQdActivity = getIntent().getBooleanExtra("isFromQdActivity", false);
	}

	@OnClick(R.id.img_sureId)
	public void onClick(View v) {
		if (fromQdActivity) {
			QdFragment.autoRefresh();
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("info", "中单界面回退键istrue" + fromQdActivity);
			if (fromQdActivity) {
				QdFragment.autoRefresh();
				Log.e("info", "中单界面回退键istrue// 自动刷新" + fromQdActivity);
			}
			finish();
			// Returning true consumes the back key so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
