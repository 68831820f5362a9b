/*
 * Runs a background reporter: one location client keeps updating the latest fix, and a timer sends
 * it to the position-report endpoint every 30 seconds. The location callback writes xlng and ylat;
 * the timer task copies them into lng and lat and then calls commitWorkStatus_30s, which builds
 * the GET request from those values and the driver id and phone read once in onCreate. init runs
 * on every start command but sets things up only the first time, and onDestroy cancels the timer
 * and stops the location client.
 */
package cn.dalsaren.driver.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import cn.dalsaren.driver.android.utils.Contact;
import cn.dalsaren.driver.android.utils.LocationUtils;
import cn.dalsaren.driver.android.utils.SharePreferUtils;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报司机位置的服务
 * 
 */
public class CommitLocationService extends Service {
	private Timer timer = new Timer();
	private double xlng; // 所在经度
	private double ylat; // 所在纬度
	private double lng;// 上传的经度
	private double lat;// 上传的纬度
	/**
	 * Non-null once reporting has started; init uses it as the already-started flag.
	 */
	TimerTask task;
	private LocationClient locClient;
	private long driverid;
	private String phone;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read once at creation, so later changes to the stored driver id or phone are not seen
		// until the service is created again.
		driverid = SharePreferUtils.getLongSharePref(this, "dalsaren",
				"driverid");
		phone = SharePreferUtils.getStringSharePref(this, "dalsaren",
				"phone");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		init();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		if (locClient != null) {
			locClient.stop();
		}
	}

	/**
	 * 上报司机位置
	 */
	private void commitWorkStatus_30s() {
		// Without a positive driver id and a phone no request is sent, though the timer keeps
		// firing.
		if (driverid > 0 && phone != null) {
			RequestParams driverPositionParams = new RequestParams();
			// The v parameter carries the current time in milliseconds with each request.
			driverPositionParams.addQueryStringParameter("v",
					System.currentTimeMillis() + "");
			driverPositionParams.addQueryStringParameter("driverid", driverid
					+ "");
			driverPositionParams.addQueryStringParameter("phone", phone);
			driverPositionParams.addQueryStringParameter("lng", lng + "");
			driverPositionParams.addQueryStringParameter("lat", lat + "");
			Log.e("info",
					"服务------**************************上报 lng--》"
							+ lng
							+ "\nlat____>"
							+ lat);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET,
					Contact.COMMIT_DRIVER_LOCATION_URL, driverPositionParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.e("info", "上报失败！" + error.getMessage());
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Only a body whose code is 100 counts as success; other codes and
							// unparsable bodies are just logged.
							if (response.result != null) {
								try {
									JSONObject object = new JSONObject(
											response.result);
									int code = object.getInt("code");
									if (code == 100) { // 请求接口成功
										Log.e("info", "上报司机位置成功！");
									} else {
										Log.e("info", "上报司机位置失败！"
												+ response.result);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * 检测当前网络状态，联网？
	 * 
	 * @return true;网络可用，false:网络不可用
	 */
	public boolean isNetworkConnected() {
		/** 网络连接管理者 */
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null active network counts as not connected.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
	}

	/**
	 * 开始定位，并每30秒上报一次司机位置
	 */
	private void init() {
		if (task != null) { // 已在上报，再次启动不重复定位和上报
			return;
		}
		locClient = LocationUtils.start(this, new LocationUtils.LocCallback() {
			@Override
			public void response(double x, double y, String address,
					String cityCode, String city) {
				xlng = x;
				ylat = y;
			}
		});
		task = new TimerTask() {
			@Override
			public void run() {
				// Exceptions are caught here because an exception escaping run would cancel the
				// Timer and end all later reports.
				try {
					// Until the first location callback arrives, xlng and ylat are still 0.0, so
					// the immediate first run sends 0.0 for both.
					lng = xlng;
					lat = ylat;
					commitWorkStatus_30s();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timer.schedule(task, 0, 30000); // 立即执行，之后每30秒执行一次
	}
}
