/*
 * A waiting screen that counts down 60 seconds while polling the server for the outcome of an
 * order. onCreate reads the driver id and phone from the dalsaren preferences and the order id
 * from the intent, and starts the countdown only when all three are present. A Timer task ticks
 * once a second on the UI thread and calls loadData on every fifth tick. A code 100 reply ends the
 * wait on ZhongDanRemind or FailToQDRemind, and reaching zero also opens FailToQDRemind. The tick,
 * the reply handler and onDestroy share the same task and may each cancel it.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在预约，请稍候......倒计时界面，倒计时60秒
 */
public class Count_DownActivity extends Activity {
	private boolean flags = false;
	boolean qdSuccess = false;
	int count = 0;
	boolean isSuccess = false;
	@ViewInject(R.id.tv_countId)
	private TextView tv_countId;
	@ViewInject(R.id.tv_order_resultId)
	private TextView tv_order_resultId;
	@ViewInject(R.id.tv_order_resul_statetId)
	private TextView tv_order_resul_statetId;
	private long driverid;
	private String phone;
	private long orderid;
	/**
	 * Seconds left; each tick shows it and then decrements it.
	 */
	private int time = 60;
	private Timer timer = new Timer();
	TimerTask task;
	private int type;
	private double lat;
	private double lng;
	private RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_down);
		ViewUtils.inject(this);
		// When the device is locked, the window turns the screen on and shows over the lock screen
		// so the countdown can be seen.
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
		//先判断是否在锁屏状态 
		if(flag){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		driverid = SharePreferUtils.getLongSharePref(this, "dalsaren", "driverid");
		phone = SharePreferUtils.getStringSharePref(this, "dalsaren", "phone");
		orderid = getIntent().getLongExtra("orderid", 0);
		// Without a saved driver id, a phone or an order id, no timer starts and the screen keeps
		// its layout text.
		if (driverid > 0 && phone != null && orderid > 0) {
			timerCount();
		}
	}

	public void timerCount() {

		task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Trace: the first tick runs at once with time 60, shows 60 and polls
						// because 60 % 5 is 0. Polls follow at 55, 50 … 5, and the 61st tick finds
						// time 0, cancels the task and opens the failure screen.
						if (time <= 0) {
							tv_countId.setText("0");
							task.cancel();
							Intent intent = new Intent(Count_DownActivity.this,
									FailToQDRemind.class);
							// isFromQdActivity is passed on so the next screen knows whether to
							// refresh the grab list.
							intent.putExtra("isFromQdActivity",
									getIntent().getBooleanExtra("isFromQdActivity", false));
							startActivity(intent);
							finish();
						} else {
							tv_countId.setText(time + "");
							tv_order_resul_statetId.setText("系统正在为您处理，请稍候");
							if (time % 5 == 0) {
								loadData(params);
							}
						}
						time--;
					}
				});
			}
		};
		// A delay of 0 and a period of 1000 ms give one tick per second, starting immediately.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * The request is asynchronous, so this returns before any reply arrives; the outcome acts only
	 * through the callback.
	 */
	private boolean loadData(RequestParams params) {
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("driverid", driverid + "");
		param.addQueryStringParameter("phone", phone);
		param.addQueryStringParameter("orderid", orderid + "");
		HttpUtils hUtils = new HttpUtils();
		hUtils.send(HttpRequest.HttpMethod.POST, Contact.QD_STATUS_URL, param,
				new RequestCallBack<String>() {
					private JSONObject obj;

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("info", "提交失败！" + error.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						if (result.result != null) {
							Log.e("info", "倒计时--下载成功！-----》" + result.result);
							try {
								obj = new JSONObject(result.result);
								// Any code other than 100, a null body or a JSON error leaves the
								// countdown running, so the next poll comes five ticks later.
								if (obj.getInt("code") == 100) {

									// A value of 1 leads to ZhongDanRemind, which also receives
									// the order id; any other value leads to FailToQDRemind.
									type = obj.getInt("value");
									if (type == 1) {
										// The task is cancelled before leaving so that no later
										// tick can open a second result screen.
										task.cancel();
										Log.e("info", "code==100！-----》" + type);
										Intent intent = new Intent(
												Count_DownActivity.this,
												ZhongDanRemind.class);
										intent.putExtra("orderid", orderid);
										intent.putExtra("isFromQdActivity",
												getIntent()
														.getBooleanExtra(
																"isFromQdActivity",
																false));
										startActivity(intent);
										finish();
									} else {
										Log.e("info", "task.cancel();2");
										task.cancel();
										Log.e("info", "task.cancel();2");
										Intent intent = new Intent(
												Count_DownActivity.this,
												FailToQDRemind.class);
										intent.putExtra("isFromQdActivity",
												getIntent()
														.getBooleanExtra(
																"isFromQdActivity",
																false));
										startActivity(intent);
										finish();
									}
								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				});
		return isSuccess;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the task only exists when the countdown was started
		if (task != null) {
			task.cancel();
		}
		// Cancelling the Timer discards its scheduled tasks, and the Timer cannot be reused
		// afterwards.
		timer.cancel();
	}

}
