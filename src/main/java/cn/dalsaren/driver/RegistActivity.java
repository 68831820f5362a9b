/*
 * Runs the driver sign-up screen: the user enters an 11-digit phone number, asks the server for an
 * SMS code, and submits phone, code and password. Asking for a code starts a once-a-second timer
 * whose ticks are posted to the main thread. A broadcast receiver registered in onCreate stores
 * part of each incoming SMS in msg, and the next tick copies it into the code field and stops the
 * countdown. Device details gathered in onCreate go with the code request. A successful
 * registration saves returned user fields to shared preferences and opens the main screen, and
 * onDestroy unregisters the receiver and stops the timer.
 */
package cn.dalsaren.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dalsaren.driver.android.bean.UserInfo;
import cn.dalsaren.driver.android.receiver.SMSReceiver;
import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注 册
 */
public class RegistActivity extends Activity {

	@ViewInject(R.id.et_regist_phoneId)
	private EditText et_regist_phoneId;
	@ViewInject(R.id.lin_sjxy_docId)
	private LinearLayout lin_sjxy_docId;
	@ViewInject(R.id.et_regist_verification_codeId)
	private EditText et_regist_verification_codeId;
	@ViewInject(R.id.btn_regist_get_verification_codeId)
	private Button btn_regist_get_verification_codeId;
	@ViewInject(R.id.et_regist_passwordId)
	private EditText et_regist_passwordId;

	/** 收到短信的广播 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	// 设备唯一标识
	private String imei;
	// Android版本
	private String version;
	// 手机的UA信息
	private String ua;
	// 手机操作系统信息
	private String sysversion;
	/** 广播接收器 */
	private SMSReceiver smsReceiver;

	/**
	 * Shared by every code request: each click schedules a fresh TimerTask on it, and onDestroy
	 * cancels the whole timer.
	 */
	private Timer timer = new Timer();
	/**
	 * The current countdown task, which the tick itself cancels when a code arrives or the time
	 * runs out.
	 */
	private TimerTask task;
	/**
	 * Seconds left in the countdown, read and decremented only inside ticks posted through
	 * handler.
	 */
	private int time = 60;
	/**
	 * Created during construction on the main thread, so Runnables posted from the Timer thread
	 * run where the views can be touched.
	 */
	private Handler handler = new Handler();

	private String phoneNumber;
	/**
	 * Code taken from the latest SMS; null means none has arrived for the current request.
	 */
	private String msg;
	private InputMethodManager inputMethodManager;
	private String inputPhone;
	private String yzm;
	private String psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ViewUtils.inject(this);
		// Must run before any code request, because getVerificationCode sends the fields this
		// fills.
		getPhoneInfo();
		/** 输入法管理器 */
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		/** 注册广播接收器 */
		smsReceiver = new SMSReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);// 最高的优先级
		// Registered here and unregistered in onDestroy, so the two calls must move together if
		// either is changed.
		registerReceiver(smsReceiver, intentFilter);
		/** 收到短信的回调 */
		smsReceiver.setOnReceivedMessageListener(new SMSReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
				/** 取出验证码 */
				msg = (String) message.subSequence(9, 13);
				Log.e("info", "广播接收器---msg---->" + msg);

			}
		});
		/** 获取焦点、失去焦点操作代码 */
		et_regist_phoneId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The highlight border is shown only when this field gains focus while the
				// password field does not hold it; any other change restores the plain border.
				if (!et_regist_passwordId.hasFocus() && hasFocus == true) {
					et_regist_phoneId
							.setBackgroundResource(R.drawable.edittext_biankuang_focus);
				} else {
					et_regist_phoneId
							.setBackgroundResource(R.drawable.edittext_biankuang);
				}
			}
		});
		// Same rule as the phone field, with the roles of the two fields swapped.
		et_regist_passwordId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!et_regist_phoneId.hasFocus() && hasFocus == true) {
					et_regist_passwordId
							.setBackgroundResource(R.drawable.edittext_biankuang_focus);
				} else {
					et_regist_passwordId
							.setBackgroundResource(R.drawable.edittext_biankuang);
				}
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { // 点击空白位置 隐藏软键盘
		// Activity.onTouchEvent only sees touches that no view consumed, so a press on empty space
		// hides the keyboard. The focus and token checks skip the call when nothing is focused.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@OnClick({ R.id.btn_registId, R.id.img_regist_backId,
			R.id.btn_regist_get_verification_codeId, R.id.lin_sjxy_docId })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_regist_backId:// 注册返回按钮
			finish();
			break;
		case R.id.btn_regist_get_verification_codeId:// 注册获取验证码按钮
			/** 判断手机号码是否为有效手机号 */
			if (et_regist_phoneId.getText().toString().isEmpty()
					|| et_regist_phoneId.getText().toString().length() != 11) {
				if (et_regist_phoneId.getText().toString().isEmpty()) {
					et_regist_phoneId.setError(Html
							.fromHtml("<font color=#FA464D>请输入手机号</font>"));
					et_regist_phoneId.requestFocus();
				} else if (et_regist_phoneId.getText().toString().length() != 11) {
					et_regist_phoneId.setError(Html
							.fromHtml("<font color=#FA464D>请输入11位有效手机号</font>"));
					et_regist_phoneId.requestFocus();
				}
				return;
			}
			/** 设置按钮不可点击 */
			btn_regist_get_verification_codeId.setText("");
			// Disabling the button stops a second click from scheduling another task on the same
			// timer while this countdown runs.
			btn_regist_get_verification_codeId.setClickable(false);
			btn_regist_get_verification_codeId
					.setBackgroundResource(R.drawable.dl_iconxz);
			// Each request counts down from 60 and waits for its own SMS.
			time = 60;
			msg = null;
			/** 计时器 */
			task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so each tick is posted to handler
					// to update the views on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Log.e("info", "*******33333********");
							// The label shows time before the decrement. Ticks show 60秒, 59秒 and
							// so on down to 1秒, then a tick showing 0秒 takes the else branch,
							// about 60 seconds after the click.
							btn_regist_get_verification_codeId.setText(time
									+ "秒");
							if (time > 0) {
								// The SMS arrived in time: fill the code field, re-enable the
								// button and move focus on to the password. The decrement below
								// still runs, but the next request sets time back to 60.
								if (msg != null) {
									task.cancel();
									et_regist_verification_codeId.setText(msg);
									btn_regist_get_verification_codeId
											.setText("获取成功");
									btn_regist_get_verification_codeId
											.setBackgroundResource(R.drawable.button_back_selector);
									btn_regist_get_verification_codeId
											.setClickable(true);
									et_regist_passwordId.requestFocus();

								}

							} else {
								task.cancel();// 取消定时器
								/** 设置按钮可点击 */
								btn_regist_get_verification_codeId
										.setText("重新获取");
								Log.e("info", "*****0000********");
								btn_regist_get_verification_codeId
										.setBackgroundResource(R.drawable.button_back_selector);
								btn_regist_get_verification_codeId
										.setClickable(true);
								// The decrement below then leaves 59, which is why each new
								// request resets time to 60 first.
								time = 60;
							}
							time--; // 计时60秒
						}
					});
				}
			};
			/** 获取验证码 */
			phoneNumber = et_regist_phoneId.getText().toString();
			if (phoneNumber != null) {
				// The first tick runs at once, then one every 1000 ms, and the code request is
				// sent right after scheduling.
				timer.schedule(task, 0, 1000); // 定时器执行任务，并设置时间
				getVerificationCode();
			} else {
				Toast.makeText(RegistActivity.this, "手机号不能为空！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_registId:// 注册按钮
			// 手机号码
			inputPhone = et_regist_phoneId.getText().toString();
			// 密码
			psw = et_regist_passwordId.getText().toString();
			// 验证码
			yzm = et_regist_verification_codeId.getText().toString();

			// Fields are checked in the order phone, code, password. The first empty one gets an
			// inline error and focus, and nothing is sent.
			if (inputPhone.isEmpty()) {
				et_regist_phoneId.setError(Html
						.fromHtml("<font color=#FF0000>" + "手机号不能为空！"
								+ "</font>"));
				et_regist_phoneId.requestFocus();
				et_regist_phoneId.setText("");
				return;
			}
			if (yzm.isEmpty()) {
				et_regist_verification_codeId.setError(Html
						.fromHtml("<font color=#FF0000>" + "验证码不能为空！"
								+ "</font>"));
				et_regist_verification_codeId.requestFocus();
				et_regist_verification_codeId.setText("");
				return;
			}
			if (psw.isEmpty()) {
				et_regist_passwordId.setError(Html
						.fromHtml("<font color=#FF0000>" + "密码不能为空！"
								+ "</font>"));
				et_regist_passwordId.requestFocus();
				et_regist_passwordId.setText("");
				return;
			}
			commitRegistInfo();
			break;
		case R.id.lin_sjxy_docId:
			Intent i = new Intent(RegistActivity.this, QianYueDoc.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		RequestParams params = new RequestParams();// 请求参数
		// All five values go as query-string parameters of a POST; the four device values come
		// from getPhoneInfo.
		params.addQueryStringParameter("phone", phoneNumber);
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("version", version);
		params.addQueryStringParameter("sysversion", sysversion);
		params.addQueryStringParameter("ua", ua);
		Log.e("info", "	IMEI--->" + imei + "\nphone-->" + phoneNumber
				+ "\nversion-->" + version + "\nsysversion-->" + sysversion
				+ "\nua-->" + ua);
		/** 发送验证码请求 */
		HttpUtils http = new HttpUtils();
		// The reply is only logged, and neither outcome touches the countdown, which ends on a
		// received SMS or at zero.
		http.send(HttpRequest.HttpMethod.POST, Contact.GET_CODE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response.result != null) {
							Log.e("info", "获取验证码！" + response.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("info", "获取验证码失败！" + error.getMessage());
					}
				});
	}

	/**
	 * 获取手机信息
	 */
	private void getPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once per screen and reused for every code request.
		imei = tm.getDeviceId();// 设备唯一标识
		version = android.os.Build.VERSION.RELEASE;// Android版本
		sysversion = tm.getDeviceSoftwareVersion();// 手机操作系统信息
		ua = android.os.Build.MODEL; // 手机的UA信息
	}

	/**
	 * 上传注册信息
	 */
	private void commitRegistInfo() {
		RequestParams params = new RequestParams();// 请求参数
		// Phone and code go in the query string, while the password is sent as a body parameter.
		params.addQueryStringParameter("phone", inputPhone); // 手机
		params.addQueryStringParameter("code", yzm);// 验证码
		params.addBodyParameter("password", psw); // 密码

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Contact.VALIDATE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// A null result leaves the screen unchanged and shows no message.
						if (response.result != null) {
							Log.e("info",
									"注册--response.result--- " + response.result);
							// 解析json数据
							try {
								JSONObject obj = new JSONObject(response.result);
								int code = obj.getInt("code");
								// Code 100 stores cityid, driverid, phone and loginState in the
								// "dalsaren" preferences, then opens MainActivity. Code 500 means
								// the phone is already registered. Any other code does nothing.
								if (code == 100) {
									// fastjson fills UserInfo from the value object.
									// ShouFeiBiaoZhunActivity later reads the saved cityid from
									// the same preferences to build its page address.
									JSONObject value = obj.getJSONObject("value");
									UserInfo info = JSON.parseObject(value.toString(),
											UserInfo.class);
									SharePreferUtils.setSharePref(RegistActivity.this
											.getApplicationContext(), "dalsaren", "cityid",
											info.getCityid());
									SharePreferUtils.setSharePref(
											RegistActivity.this.getApplicationContext(), "dalsaren",
											"driverid", info.getDriverid());
									SharePreferUtils.setSharePref(
											RegistActivity.this.getApplicationContext(), "dalsaren",
											"phone", info.getPhone());
									SharePreferUtils.setSharePref(
											RegistActivity.this.getApplicationContext(), "dalsaren",
											"loginState", true);
									Intent i = new Intent(RegistActivity.this, MainActivity.class);
									RegistActivity.this.startActivity(i);
									// 注册成功，关闭注册页面
									RegistActivity.this.finish();

								} else if (code == 500) {
									Toast.makeText(RegistActivity.this, "此手机用户已经注册过了哦。。。",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed JSON is printed with a failure toast, and the user stays on this
								// screen.
								e.printStackTrace();
								Toast.makeText(RegistActivity.this, "注册失败！",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP errors only log and toast, and the entered fields stay
						// so the user can submit again.
						Log.e("info", "提交失败！" + error.getMessage());
						Toast.makeText(RegistActivity.this, "注册失败！请检查您的网络。。。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both stop work started by this screen: the receiver from onCreate, and any countdown
		// task still scheduled, whose ticks would otherwise keep posting updates to this screen's
		// views.
		unregisterReceiver(smsReceiver);// 注销广播接收器
		timer.cancel();// 停止倒计时
		finish();
	}

}
